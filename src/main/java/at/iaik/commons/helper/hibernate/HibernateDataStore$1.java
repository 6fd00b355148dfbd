/*
 * Declares an empty package-private class with no fields or methods.
 */
package at.iaik.commons.helper.hibernate;

class HibernateDataStore$1
{
}
