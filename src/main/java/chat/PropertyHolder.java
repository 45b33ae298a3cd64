package chat;

public abstract class PropertyHolder
{
    /**
     * Indexed by ContactProperty.getIndex(). The array starts at 20 slots and only grows, by
     * doubling.
     */
    private Object[] values;

    public PropertyHolder()
    {
        this.values = new Object[20];
    }

    /**
     * Copy constructor
     * 
     * @param c
     *            the PropertyHolder to copy from
     */
    public PropertyHolder(PropertyHolder c)
    {
        // Copies the references only, so both holders share the same value objects.
        this.values = new Object[c.values.length];
        for (int i = 0; i < this.values.length; i++)
        {
            this.values[i] = c.values[i];
        }
    }

    /**
     * Each PropertyHolder has a unique key. PropertyHolders with the same key are considered equal.
     */
    public abstract String getKey();

    public void set(ContactProperty property, Object value)
    {
        if (property == null)
        {
            throw new IllegalArgumentException("Contact property cannot be null");
        }

        final int ord = property.getIndex();

        if (value != null)
        {
            // For example, index 45 with 20 slots grows the array 20 to 40 to 80.
            ensureCapacity(ord);
            values[ord] = value;
        }
        else
        {
            // Clearing an index past the end does nothing and never grows the array.
            if (ord < values.length)
                values[ord] = null;
        }
    }

    private void ensureCapacity(int ord)
    {
        // doubles the storage until the index fits
        while (ord >= values.length)
        {
            // The length is never 0 (20 at start, or copied from another holder), so doubling
            // always ends.
            Object[] newValues = new Object[values.length << 1];
            System.arraycopy(values, 0, newValues, 0, values.length);
            values = newValues;
        }
    }

    final public Object get(ContactProperty property)
    {
        return valueAt(property.getIndex());
    }

    final public String getString(ContactProperty property)
    {
        // An unset property gives the string "null", never a null reference.
        return String.valueOf(valueAt(property.getIndex()));
    }

    /**
     * No side effects.
     * 
     * @param index index of the value to retrieve
     * @return the element or null if not present
     */
    private Object valueAt(int index)
    {
        if (index < values.length)
        {
            return values[index];
        }
        return null;
    }

    /**
     * Only getKey() counts. Property values are ignored, to match equals.
     */
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((getKey() == null) ? 0 : getKey().hashCode());
        return result;
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final PropertyHolder other = (PropertyHolder) obj;

        if (this.getKey() == null)
        {
            if (other.getKey() != null)
                return false;
        }
        else if (!this.getKey().equals(other.getKey()))
            return false;

        return true;
    }

    public String toString()
    {
        // The displayName index is 0 and always within the array.
        return String.valueOf(values[ContactProperty.displayName.getIndex()]);
    }

    /**
     * Dumps all set values to a string
     * 
     * @return all set property values dumped to a string
     */
    public final String dump()
    {
        StringBuffer result = new StringBuffer();
        result.append(getClass()).append(" {\n");
        // Empty slots are skipped. Values are printed without their property names.
        for (int i = 0; i < values.length; i++)
        {
            if (values[i] != null)
            {
                result.append(values[i]).append('\n');
            }
        }
        result.append("}\n");
        return result.toString();
    }

}
