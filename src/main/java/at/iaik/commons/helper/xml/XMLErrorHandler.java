/*
 * Acts as a SAX error handler that records every warning, error and fatal error in a LogStore. It
 * throws XMLException once the reported level reaches the threshold, so parsing stops there while
 * milder problems are only recorded. The query methods pass through to the store, so callers can
 * inspect the collected messages after parsing.
 */
package at.iaik.commons.helper.xml;

import at.iaik.commons.logging.LogMessage;
import at.iaik.commons.logging.LogStore;
import at.iaik.commons.util.XMLException;

import java.util.List;

import org.apache.log4j.Level;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XMLErrorHandler
    implements ErrorHandler
{

    /**
     * With the default ERROR threshold, warnings are only recorded, while errors and fatal errors
     * abort.
     */
    public XMLErrorHandler()
    {
        logStore = new LogStore();
        threshold = Level.ERROR;
    }

    public XMLErrorHandler(Level threshold)
    {
        logStore = new LogStore();
        this.threshold = threshold;
    }

    public void error(SAXParseException exception)
        throws SAXException
    {
        // The message is stored before any throw, so the message that aborted parsing is still in
        // the store.
        logStore.storeLogMessage(Level.ERROR, exception.getMessage());
        if(Level.ERROR.isGreaterOrEqual(threshold))
            throw new XMLException(exception.getMessage());
    }

    public void fatalError(SAXParseException exception)
        throws SAXException
    {
        logStore.storeLogMessage(Level.FATAL, exception.getMessage());
        if(Level.FATAL.isGreaterOrEqual(threshold))
            throw new XMLException(exception.getMessage());
    }

    public void warning(SAXParseException exception)
        throws SAXException
    {
        logStore.storeLogMessage(Level.WARN, exception.getMessage());
        // Warnings abort only when the threshold is WARN or lower.
        if(Level.WARN.isGreaterOrEqual(threshold))
            throw new XMLException(exception.getMessage());
    }

    public boolean containsLevel(Level level)
    {
        return logStore.containsLevel(level);
    }

    public List<LogMessage> getStoredMessagesGreaterOrEqual(Level level)
    {
        return logStore.getStoredMessagesGreaterOrEqual(level);
    }

    public Level getHighestLevel()
    {
        return logStore.getHighestLevel();
    }

    public List<LogMessage> getStoredMessages(Level level)
    {
        return logStore.getStoredMessages(level);
    }

    public String toString()
    {
        return logStore.toString();
    }

    private LogStore logStore;
    private Level threshold;
}
