/*
 * Describes contact properties, each with a name, a value class and a running index that
 * PropertyHolder uses as the array slot for that property's value. readValue parses a string
 * stored under the name in a table into the value class, and getValue turns a holder's stored
 * value back into text.
 */
package chat;

import app.common.EpnsListener;

import java.util.Hashtable;

/**
 * Extensible contact properties.
 */
public class ContactProperty implements EpnsListener
{
    protected static final Class stringClass = new String().getClass();

    protected static final Class booleanClass = Boolean.TRUE.getClass();

    protected static final Class integerClass = new Integer(0).getClass();

    protected static final Class longClass = new Long(0).getClass();

    protected static final Class doubleClass = new Double(0).getClass();

    private static int nextOrdinal = 0;

    /**
     * Each new instance takes the next number. Static fields initialize in textual order, so
     * displayName gets 0 and registeredName gets 1, and later properties follow in construction
     * order.
     */
    private final int ordinal = nextOrdinal++;

    private final String name;

    private final Class type;

    /** the displayed name (if any) */
    public static final ContactProperty displayName = new ContactProperty("DISPLAY_NAME", stringClass);

    /** the registered name */
    public static final ContactProperty registeredName = new ContactProperty("REGISTERED_NAME", stringClass);

    /** array of this enum's values */
    public static final ContactProperty[] VALUES =
    {
            displayName, registeredName
    };

    /**
     * @param name
     *            name of this property (used as a key)
     * @param type
     *            the class of the value of the property (typically one on the
     *            above)
     */
    public ContactProperty(String name, Class type)
    {
        this.name = name;
        this.type = type;
    }

    public final String getName2()
    {
        return name;
    }

    public String toString()
    {
        return name;
    }

    public final int getIndex()
    {
        return ordinal;
    }

    public final Object readValue(Hashtable ht)
    {
        String value = null;
        // The table entry must be a String; any other stored type fails this cast.
        if ((value = (String) ht.get(name)) == null)
            return null;
        if (type == stringClass)
            return value;
        else if (type == booleanClass)
        {
            // Only "true" or "1" give TRUE; any other text, such as "yes", gives FALSE.
            if ("true".equals(value) || "1".equals(value))
                return Boolean.TRUE;
            else
                return Boolean.FALSE;
        }
        else if (type == longClass)
        {
            // Malformed text throws NumberFormatException here and in the integer branch below.
            return new Long(Long.parseLong(value));
        }
        else if (type == integerClass)
        {
            return new Integer(value);
        }
        else
        {
            // Doubles and any other class come back as the raw string, unparsed.
            return value;
        }
    }

    public final String getValue(PropertyHolder cp)
    {
        Object value = null;
        if ((value = cp.get(this)) == null)
            return null;
        if (type == stringClass && value instanceof String)
            return (String) value;
        else if (type == booleanClass)
        {
            // Any value other than Boolean.TRUE gives "false".
            if (Boolean.TRUE.equals(value))
                return "true";
            else
                return "false";
        }
        else
        {
            return value.toString();
        }
    }

}
