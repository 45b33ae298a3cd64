/*
 * Reads the device phone book through the JSR-75 PIM API into VCard objects and writes batches of
 * them as vCard 4.0 XML through the hashChunk override of VCardDigest. getVCards opens the contact
 * list read-only, keeps only contacts that have a usable name and at least one phone number, and
 * closes the list afterwards. hashChunk writes each card's name, phones and emails, in that order,
 * through an XmlWriter into an in-memory buffer and returns the buffer as a String. Failures
 * opening or reading the phone book are logged and give an empty result instead of an exception.
 */
package com.ralnerex.j2me.xms;

import app.util.Logger;
import app.util.SecurityUtils;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;
import ping.VCard;
import ping.VCardDigest;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;

/**
 * Handle for J2me contacts access.
 *
 * @see VCardDigest
 */
public final class J2meContactsProvider extends VCardDigest
{
    /**
     * Produces one XML document for the given Vector of VCard elements, shaped as vcards, then
     * vcard, then fn, tel and email children. An empty Vector gives only the empty vcards element.
     */
    protected String hashChunk(Vector aVcardsArray)
    {
        final XmlWriter xmlWriter = new XmlWriter();
        final String enc = "UTF-8";
        final String vcardsNs = "urn:ietf:params:xml:ns:vcard-4.0";
        
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // try the spellings of UTF-8 that different devices accept
        final String[] encodings = { "UTF-8", "UTF8", "utf-8", "utf8" };
        OutputStreamWriter osw = null;
        String foundEncoding = null;
        // Takes the first spelling that OutputStreamWriter accepts and remembers it, so the bytes
        // are decoded back with the same charset at the end.
        for (int i = 0; i < encodings.length; i++)
        {
            try
            {
                osw = new OutputStreamWriter(baos, encodings[i]);
                foundEncoding = encodings[i]; 
                break;
            }
            catch (UnsupportedEncodingException exception)
            {
            	//encoding not supported
            }
        }
        // If no spelling is accepted, the platform default encoding is used for writing and,
        // because foundEncoding stays null, also for decoding.
        if (osw == null) osw = new OutputStreamWriter(baos);

        // Any exception while writing, including an IOException from the writer, is rethrown as an
        // unchecked RuntimeException with a fixed message.
        try
        {
            xmlWriter.setOutput(osw);
            // The declaration always names UTF-8, whichever spelling or default encoding the
            // writer actually uses.
            xmlWriter.startDocument(enc, Boolean.TRUE);
            xmlWriter.startElement("", "vcards");
            xmlWriter.writeAttribute("xmlns", vcardsNs);
            for (int i = 0; i < aVcardsArray.size(); i++)
            {
                final VCard vcard = (VCard) aVcardsArray.elementAt(i);
                xmlWriter.startElement("", "vcard");
                writeName(xmlWriter, vcard);
                writeTelephones(xmlWriter, vcard);
                writeEmails(xmlWriter, vcard);
                xmlWriter.endElement("", "vcard");
            }
            xmlWriter.endElement("", "vcards");
            xmlWriter.endDocument();
            return foundEncoding != null ? new String(baos.toByteArray(), foundEncoding) : new String(
                baos.toByteArray());
        }
        catch (final Exception anException)
        {
            throw new RuntimeException("Problem generating XML");
        }
        finally
        {
            // osw is never null here, because the fallback above always assigns it. A failure to
            // close is ignored.
            try
            {
                osw.close();
            }
            catch (IOException e)
            {
            	//Unable to close OutputStream
            }
        }
    }

    private static void writeName(XmlWriter xmlWriter, VCard vcard) throws IOException
    {
        xmlWriter.startElement("", "fn");
        xmlWriter.startElement("", "text");
        xmlWriter.writeText(vcard.getName());
        xmlWriter.endElement("", "text");
        xmlWriter.endElement("", "fn");
    }

    private static void writeEmails(XmlWriter xmlWriter, VCard vcard) throws IOException
    {
        Vector vcardVector = vcard.getEmails();
        for (int i = 0; i < vcardVector.size(); i++)
        {
            xmlWriter.startElement("", "email");
            xmlWriter.startElement("", "text");
            xmlWriter.writeText((String) vcardVector.elementAt(i));
            xmlWriter.endElement("", "text");
            xmlWriter.endElement("", "email");
        }
    }

    /**
     * Each phone becomes a tel element of type voice whose uri is the stored value prefixed with
     * tel:, so 555 0100 gives tel:555 0100 with the inner space kept.
     */
    private static void writeTelephones(XmlWriter xmlWriter, VCard vcard) throws IOException
    {
        Vector vcardVector = vcard.getPhones();
        for (int i = 0; i < vcardVector.size(); i++)
        {
            xmlWriter.startElement("", "tel");
            xmlWriter.startElement("", "parameters");
            xmlWriter.startElement("", "type");
            xmlWriter.writeText("voice");
            xmlWriter.endElement("", "type");
            xmlWriter.endElement("", "parameters");
            xmlWriter.startElement("", "uri");
            xmlWriter
                .writeText("tel:" + vcardVector.elementAt(i));
            xmlWriter.endElement("", "uri");
            xmlWriter.endElement("", "tel");
        }
    }

    /**
     * Returns a new Vector that is empty when the phone book cannot be opened or enumerated. The
     * contact list is closed whenever it was opened, and close failures are ignored.
     */
    public Vector getVCards()
    {
        PIM pim = PIM.getInstance();
        ContactList contactList = openPhoneBook(pim);
        Vector vcardVector = new Vector();
        if (contactList != null)
        {
            Enumeration contactsEnum = getItems(contactList);
            if (contactsEnum != null)
            {
                while (contactsEnum.hasMoreElements())
                {
                    Contact contact = (Contact) contactsEnum.nextElement();

                    String name = null;
                    // FORMATTED_NAME is preferred. Only when it is missing or blank is the name
                    // built from NAME_GIVEN and NAME_FAMILY joined by a space, so Ana and Lee give
                    // Ana Lee, and Lee alone gives Lee.
                    if ((hasField(Contact.FORMATTED_NAME, contactList, contact)))
                    {
                        name = getFieldValue(contact, Contact.FORMATTED_NAME);
                    }
                    if (name == null)
                    {
                        if ((hasField(Contact.NAME_GIVEN, contactList, contact)))
                        {
                            name = getFieldValue(contact, Contact.NAME_GIVEN);
                        }
                        if ((hasField(Contact.NAME_FAMILY, contactList, contact)))
                        {
                            String org = getFieldValue(contact, Contact.NAME_FAMILY);
                            if (org != null) name = name != null ? name + " " + org : org;
                        }
                    }

                    // Contacts with no usable name are skipped entirely.
                    if (name != null)
                    {
                        VCard vcard = new VCard(name);
                        SecurityUtils.md5Hex(name).hashCode();

                        addPhones(contactList, contact, vcard);

                        // Emails are read only for contacts that have at least one phone. Contacts
                        // without phones are dropped.
                        if (!vcard.getPhones().isEmpty())
                        {
                            addEmails(contactList, contact, vcard);

                            vcardVector.addElement(vcard);
                        }
                    }
                }
            }
            try
            {
                contactList.close();
            }
            catch (PIMException anException)
            {
                //Unable to close the phone book
            }
        }
        return vcardVector;
    }

    /**
     * Returns null instead of throwing when items() fails with a PIMException or
     * SecurityException, and getVCards then treats the phone book as empty.
     */
    private static Enumeration getItems(ContactList contacts)
    {
        Enumeration result = null;
        try
        {
            result = contacts.items();
        }
        catch (PIMException anException)
        {
            Logger.logException("J2MEContactsProvider", "Problem loading phone book",
                anException);
        }
        catch (SecurityException anException)
        {
            Logger.logException("J2MEContactsProvider", "Security problem loading phone book",
                anException);
        }
        return result;
    }

    /**
     * Opens the contact list read-only. Any exception is logged and turns into null.
     */
    private static ContactList openPhoneBook(PIM pim)
    {
        ContactList out = null;
        try
        {
            out = (ContactList) pim.openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
        }
        catch (Exception anException)
        {
            Logger.logException("J2MEContactsProvider", "Problem opening phone book",
                anException);
        }
        return out;
    }

    private static void addEmails(ContactList phoneBook, Contact contact, VCard vcard)
    {
        if ((hasField(Contact.EMAIL, phoneBook, contact)))
        {
            int nbArray = contact.countValues(Contact.EMAIL);
            for (int i = 0; i < nbArray; i++)
            {
                String email = contact.getString(Contact.EMAIL, i);
                if (email != null) vcard.addEmail(email.trim());
            }
        }
    }

    /**
     * Adds every non-null TEL value, trimmed, in the device's value order. A value that is empty
     * after trimming is still added.
     */
    private static void addPhones(ContactList phoneBook, Contact contact, VCard vcard)
    {
        if ((hasField(Contact.TEL, phoneBook, contact)))
        {
            int nbArray = contact.countValues(Contact.TEL);
            for (int i = 0; i < nbArray; i++)
            {
                String phone = contact.getString(Contact.TEL, i);
                if (phone != null) vcard.addPhone(phone.trim());
            }
        }
    }

    /**
     * Reads only the first value of the field and returns it trimmed, or null when it is null or
     * blank after trimming.
     */
    private static String getFieldValue(Contact contact, int id)
    {
        String name = null;
        String candidate = contact.getString(id, 0);
        if (candidate != null)
        {
            candidate = candidate.trim();
            if (candidate.length() > 0) name = candidate;
        }
        return name;
    }

    /**
     * The short-circuit && stops countValues from being called on a field the list does not
     * support.
     */
    private static boolean hasField(int id, ContactList phoneBook, Contact contact)
    {
        return (phoneBook.isSupportedField(id))
            && (contact.countValues(id) > 0);
    }
}
