package com.ralnerex.j2me.xms;

import static org.junit.Assert.assertEquals;

import java.io.StringWriter;

import org.junit.Test;

/** The XML writer of the phone book upload (J19): ending the document closes what is still open. */
public class XmlWriterTest {

    @Test
    public void endingTheDocumentClosesAnEmptyLastElementAndItsParents() throws Exception {
        StringWriter out = new StringWriter();
        XmlWriter writer = new XmlWriter();
        writer.setOutput(out);
        writer.startElement("", "vcards");
        writer.startElement("", "vcard");
        // No element was ended: endDocument closes vcard as an empty element, then vcards,
        // innermost first.
        writer.endDocument();
        assertEquals("<vcards><vcard /></vcards>", out.toString());
    }
}
