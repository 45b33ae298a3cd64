/*
 * Converts between string-keyed tables and Buddy contacts. createContact and populateContact map
 * fixed keys to fields, the field-array methods read or write any ContactProperty set, and
 * fieldsHash folds every field name into a number kept in a static. Values absent from a table
 * leave fields untouched instead of clearing them.
 */
package app.contact;

import chat.ContactProperty;
import chat.PropertyHolder;

import chat2.Buddy;
import chat2.BuddyField;
import chat2.ClientProperty;

import java.util.Hashtable;

public final class ContactMapper 
{
    private static int fieldsHash = 1;
    
    public static Buddy createContact(boolean isLocal, Hashtable allValues)
    {
        Buddy contact = new Buddy(isLocal);
        // Set without the null check that setIfPresent applies to the other keys.
        contact.set(BuddyField.userId, allValues.get("uid"));
        populateContact(contact, allValues);
        return contact;
    }
    
    public static void populateContact(Buddy contact, Hashtable values)
    {
        setIfPresent(contact, BuddyField.registeredName, 
            values.get("registered_name"));
        setIfPresent(contact, BuddyField.displayName, 
            values.get("name"));
        setIfPresent(contact, BuddyField.phoneNumber, 
            values.get("phone"));
        setIfPresent(contact, BuddyField.facebookId, 
            values.get("facebook_id"));
        setIfPresent(contact, BuddyField.pictureUrl, 
            values.get("dp_url"));
        // These flags go through parseBoolean; a value that is not a String throws
        // ClassCastException.
        setIfPresent(contact, BuddyField.blocked, 
            parseBoolean((String)values.get("blocked")));
        setIfPresent(contact, BuddyField.outOfSync, 
            parseBoolean((String)values.get("out_of_sync")));
        setIfPresent(contact, BuddyField.request, 
            parseBoolean((String)values.get("contact_request")));
        setIfPresent(contact, BuddyField.type, 
            values.get("type"));
        setIfPresent(contact, BuddyField.accountDeleted, 
            parseBoolean((String)values.get("account_deleted")));
        setIfPresent(contact, BuddyField.invited, 
            parseBoolean((String)values.get("invited")));
        setIfPresent(contact, BuddyField.url, 
            values.get("url"));
    }
    
    public static void populateExtraFields(Buddy contact, Hashtable values)
    {
        fillFields(contact, values, ClientProperty.allProperties);
    }
    
    public static void copyFields(PropertyHolder source, PropertyHolder target, ContactProperty [] fields)
    {
        // Every listed field is copied, null values included, walking the array from its end.
        for (int i = fields.length - 1; i >= 0; i--)
        {
            ContactProperty property = fields[i];
            target.set(property, source.get(property));
        }
    }
    
    private static void fillFields(Buddy contact, Hashtable values, ContactProperty [] fields)
    {
        for (int i = 0; i < fields.length; i++)
        {
            setIfPresent(contact, fields[i], fields[i].readValue(values));
        }
    }
    
    private static Boolean parseBoolean(String value)
    {
        // For example, "TRUE" and "1" give TRUE, "0" and "yes" give FALSE, and a missing value
        // gives null, which setIfPresent then skips.
        if (value != null)
        {
            if ("true".equals(value.toLowerCase()) || "1".equals(value))
            {
                return Boolean.TRUE;
            }
            
            return Boolean.FALSE;
        }
        
        return null;
    }
    
    private static void setIfPresent(Buddy contact, ContactProperty property, Object value)
    {
        if (value != null)
        {
            contact.set(property, value);
        }
    }
    
    // Computed once from the names of all known fields
    public static int fieldsHash()
    {
        // 1 marks the value as not yet computed, so later calls return the stored hash.
        if (fieldsHash == 1)
        {
            ContactProperty [][] all = { ContactProperty.VALUES, BuddyField.allFields, ClientProperty.allProperties };
            
            // Arrays and their fields are walked from last to first with h = 31 * h + nameHash in
            // wrapping int arithmetic; one field with name hash 5 gives 31 * 1 + 5 = 36.
            // Reordering or renaming fields changes the result.
            for (int j = all.length - 1; j >= 0; j--)
            {
                ContactProperty [] fields = all[j];
                for (int i = fields.length - 1; i >= 0; i--)
                {
                    fieldsHash = 31 * fieldsHash + fields[i].getName2().hashCode();
                }
            }
        }
        
        return fieldsHash;
    }
    
    public static void applyFields(Buddy contact, Hashtable values, ContactProperty [] fields)
    {
        fillFields(contact, values, fields);
    }
    
    public static void storeFields(Buddy contact, Hashtable values, ContactProperty [] fields)
    {
        for (int i = 0; i < fields.length; i++)
        {
            String key = fields[i].getName2();
            String value = fields[i].getValue(contact);
            // A null value removes the key, so stale entries do not outlive a cleared field.
            if (value != null)
            {
                values.put(key, value);
            }
            else
            {
                values.remove(key);
            }
        }
    }
}
