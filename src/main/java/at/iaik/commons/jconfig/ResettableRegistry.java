/*
 * Collects Resettable instances and resets them in registration order when the registry itself is
 * reset. Since the registry is also Resettable, registries can be nested inside one another.
 * register and reset both synchronize on the registry, so the list cannot change during a reset.
 */
package at.iaik.commons.jconfig;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.log4j.Logger;

public class ResettableRegistry
    implements Resettable
{

    public ResettableRegistry()
    {
        log = Logger.getLogger(getClass());
        registeredResettables = new ArrayList<Resettable>();
    }

    public synchronized void register(Resettable resettable)
    {
        if(resettable == null)
            throw new NullPointerException("Resettable instance must not be null.");
        // Only direct self-registration is refused, which would make reset recurse without end;
        // duplicates are accepted and are reset once per registration.
        if(resettable == this)
        {
            throw new IllegalArgumentException("Registry cannot be registered by itself.");
        } else
        {
            log.debug("Registering resettable instance of " + resettable.getClass().getName() + ".");
            registeredResettables.add(resettable);
        }
    }

    public synchronized void reset()
        throws CannotResetException
    {
        for(Iterator<Resettable> it = registeredResettables.iterator(); it.hasNext();)
        {
            Resettable resettable = it.next();
            log.debug("Resetting instance of " + resettable.getClass().getName() + "...");
            // A CannotResetException from one instance ends the loop, and the instances after it
            // are not reset.
            resettable.reset();
        }

    }

    public String toString()
    {
        ToStringBuilder tosBuilder = new ToStringBuilder(this);
        Iterator<Resettable> it = registeredResettables.iterator();
        while(it.hasNext()) 
        {
            Resettable resettable = it.next();
            // Only class names are appended, in registration order.
            tosBuilder.append(resettable.getClass().getName());
        }
        return tosBuilder.toString();
    }

    private ArrayList<Resettable> registeredResettables;
    private final Logger log;
}
