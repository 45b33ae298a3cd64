/*
 * Writes XML to a Writer through a sequence of calls: setOutput, startDocument, nested
 * startElement, writeAttribute and writeText calls with matching endElement calls, and finally
 * endDocument. A start tag stays open after startElement so attributes can follow. The next
 * content call closes it with '>', or endElement turns it into ' />'. Parallel stacks track
 * nesting: element names per depth, and namespace bindings with the index where each depth's
 * bindings begin. Prefixes in scope are reused, and new ones are generated as n0, n1 and so on.
 */
package com.ralnerex.j2me.xms;

import java.io.IOException;
import java.io.Writer;

public final class XmlWriter {
    Writer out;
    /**
     * True while a start tag lacks its closing '>', so attributes and namespace declarations can
     * still be appended.
     */
    boolean startTagOpen;
    /**
     * This counter only grows, so a generated prefix name is never handed out twice, even after
     * its scope ends.
     */
    int prefixCounter;
    int depth;
    /**
     * Three slots per depth hold the namespace, prefix and local name; slots 0 to 2 describe the
     * root element.
     */
    private String[] elementNames = new String[12];
    /**
     * Entry depth + 1 counts the bindings in scope. The bindings declared by the element at depth
     * d run from entry d to entry d + 1, with each binding i stored as prefix and URI at 2i and 2i
     * + 1.
     */
    int[] namespaceStarts = new int[4];
    String[] namespacePairs = new String[8];
    /**
     * Each depth has a flag that adds a line break and two-space indentation before tags. The flag
     * is inherited from the parent and cleared by writeText.
     */
    private boolean[] indentFlags = new boolean[4];
    boolean allowUnicode;
    String unusedText;

    /**
     * Finishes an open start tag: pushes a depth, writes the xmlns declarations collected for the
     * tag, then seeds the next level's start index. Does nothing when no tag is open.
     */
    private void closeStartTag(boolean selfClose) throws IOException {
        if (!this.startTagOpen) {
            return;
        }
        this.depth++;
        this.startTagOpen = false;
        if (this.indentFlags.length <= this.depth) {
            boolean[] newIndentFlags = new boolean[(this.depth + 4)];
            System.arraycopy(this.indentFlags, 0, newIndentFlags, 0, this.depth);
            this.indentFlags = newIndentFlags;
        }
        this.indentFlags[this.depth] = this.indentFlags[this.depth - 1];
        // For example, after setOutput and startElement("a", "x"), entries 0 and 1 are 2 and 3, so
        // binding 2, ("n0", "a"), is written as xmlns:n0="a".
        for (int i = this.namespaceStarts[this.depth - 1]; i < this.namespaceStarts[this.depth]; i++) {
            this.out.write(' ');
            this.out.write("xmlns");
            if (!"".equals(this.namespacePairs[i << 1])) {
                this.out.write(':');
                this.out.write(this.namespacePairs[i << 1]);
            } else if ("".equals(this.currentDepth() == 0 ? null : this.elementNames[(this.currentDepth() * 3) - 3]) && !"".equals(this.namespacePairs[(i << 1) + 1])) {
                throw new IllegalStateException("Cannot set default namespace for elements in no namespace");
            }
            this.out.write("=\"");
            writeEscaped(this.namespacePairs[(i << 1) + 1], 34);
            this.out.write('\"');
        }
        if (this.namespaceStarts.length <= this.depth + 1) {
            int[] newNamespaceStarts = new int[(this.depth + 8)];
            System.arraycopy(this.namespaceStarts, 0, newNamespaceStarts, 0, this.depth + 1);
            this.namespaceStarts = newNamespaceStarts;
        }
        this.namespaceStarts[this.depth + 1] = this.namespaceStarts[this.depth];
        this.out.write(selfClose ? " />" : ">");
    }

    /**
     * A quot of -1 escapes text, and 34, the double quote, escapes an attribute value. In text,
     * tab, newline and carriage return stay literal; in attributes they become references such as
     * &#10;.
     */
    final void writeEscaped(String s, int quot) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            char c;
            switch (c = s.charAt(i)) {
                case '\t':
                case '\n':
                case '\r':
                    if (quot == -1) {
                        this.out.write(c);
                        break;
                    }
                    this.out.write("&#" + (int) c + ';');
                    break;

                case '\"':
                case '\'':
                    if (c != quot) {
                        // a quote that is not the delimiter is written as-is
                        this.out.write(c);
                        break;
                    }
                    String string = c == '\"' ? "&quot;" : "&apos;";
                    this.out.write(string);
                    break;

                case '<':
                    this.out.write("&lt;");
                    break;
                case '>':
                    this.out.write("&gt;");
                    break;
                case '&':
                    this.out.write("&amp;");
                    break;
                default:
                    // Control characters, '@', and, unless allowUnicode is set, every character
                    // from 127 up become references. With a non-UTF encoding, 'é' is written as
                    // &#233;.
                    if (c >= ' ' && c != '@' && (c < 127 || this.allowUnicode)) {
                        this.out.write(c);
                    } else {
                        this.out.write("&#" + (int) c + ';');
                    }
                    break;
            }
        }
    }

    /**
     * Must be called first. It puts two built-in bindings in scope at depth 0: the empty prefix
     * with no namespace, and the xml prefix.
     */
    public final void setOutput(Writer out) {
        this.out = out;
        // the empty and the xml namespace are always declared
        this.namespaceStarts[0] = this.namespaceStarts[1] = 2;
        this.namespacePairs[0] = this.namespacePairs[1] = "";
        this.namespacePairs[2] = "xml";
        this.namespacePairs[3] = "http://www.w3.org/XML/1998/namespace";
    }

    public final void startDocument(String encoding, Boolean standalone) throws IOException {
        // Any encoding name starting with "utf", in any case, allows raw non-ASCII output.
        // standalone must be non-null.
        this.allowUnicode = encoding.toLowerCase().startsWith("utf");
        this.out.write("<?xml version='1.0' encoding='" + encoding + "' standalone='" + (standalone.booleanValue() ? "yes" : "no") + "'?>");
    }

    /**
     * Writes straight to the output, so the result is only well formed right after startElement,
     * before any text or child.
     */
    public final XmlWriter writeAttribute(String name, String value) throws IOException {
        this.out.write(' ');
        this.out.write(name);
        this.out.write("=\"");
        writeEscaped(value, 34);
        this.out.write('\"');
        return this;
    }

    public final void endDocument() throws IOException {
        // currentDepth also counts a still-open start tag, so every element is closed, innermost
        // first, using its stored names.
        while (this.currentDepth() > 0) {
            endElement(this.elementNames[(this.currentDepth() * 3) - 3], this.elementNames[(this.currentDepth() * 3) - 1]);
        }
        closeStartTag(false);
        this.out.flush();
    }

    /**
     * Returns the in-scope prefix bound to namespace, searching newest first. The empty prefix is
     * skipped unless includeDefault is set, and so is any prefix rebound later. When none is found
     * and create is set, a fresh prefix is generated and bound for the element being opened.
     */
    final String lookupPrefix(String namespace, boolean includeDefault, boolean create) throws IOException {
        String prefix = null;
        for (int i = (this.namespaceStarts[this.depth + 1] << 1) - 2; i >= 0; i -= 2) {
            if (this.namespacePairs[i + 1].equals(namespace) && (includeDefault || this.namespacePairs[i].length() != 0)) {
                prefix = this.namespacePairs[i];
                for (int j = i + 2; j < this.namespaceStarts[this.depth + 1] << 1; j++) {
                    if (this.namespacePairs[j].equals(prefix)) {
                        prefix = null;
                        break;
                    }
                }
                if (prefix != null) {
                    return prefix;
                }
            }
        }
        if (!create) {
            return null;
        }

        if (!"".equals(namespace)) {
            int j;
            do {
                prefix = "n" + this.prefixCounter++;
                for (j = (this.namespaceStarts[this.depth + 1] << 1) - 2; j >= 0; j -= 2) {
                    if (prefix.equals(this.namespacePairs[j])) {
                        prefix = null;
                        break;
                    }
                }
            } while (prefix == null);
        } else {
            prefix = "";
        }

        boolean curStartTagOpen = this.startTagOpen;
        this.startTagOpen = false;
        closeStartTag(false);
        String thePrefix = (prefix == null) ? "" : prefix;
        String theNamespace = (namespace == null) ? "" : namespace;
        if (!thePrefix.equals(lookupPrefix(theNamespace, true, false))) {
            int i = this.namespaceStarts[this.depth + 1]++ << 1;
            if (this.namespacePairs.length < i + 1) {
                String[] newNamespacePairs = new String[this.namespacePairs.length + 16];
                System.arraycopy(this.namespacePairs, 0, newNamespacePairs, 0, i);
                this.namespacePairs = newNamespacePairs;
            }
            this.namespacePairs[i++] = thePrefix;
            this.namespacePairs[i] = theNamespace;
        }
        this.startTagOpen = curStartTagOpen;
        return prefix;
    }

    /**
     * Closes any pending start tag, pushes the element's names and writes "<prefix:name", leaving
     * the tag open. A null namespace writes no prefix and binds nothing.
     */
    public final XmlWriter startElement(String namespace, String name) throws IOException {
        closeStartTag(false);
        if (this.indentFlags[this.depth]) {
            this.out.write("\r\n");
            for (int i = 0; i < this.depth; i++) {
                this.out.write("  ");
            }
        }
        int i = this.depth * 3;
        if (this.elementNames.length < i + 3) {
            String[] newElementNames = new String[this.elementNames.length + 12];
            System.arraycopy(this.elementNames, 0, newElementNames, 0, i);
            this.elementNames = newElementNames;
        }
        String prefix = namespace == null ? "" : lookupPrefix(namespace, true, true);
        if ("".equals(namespace)) {
            for (int j = this.namespaceStarts[this.depth]; j < this.namespaceStarts[this.depth + 1]; j++) {
                if ("".equals(this.namespacePairs[j << 1]) && !"".equals(this.namespacePairs[(j << 1) + 1])) {
                    throw new IllegalStateException("Cannot set default namespace for elements in no namespace");
                }
            }
        }
        this.elementNames[i++] = namespace;
        this.elementNames[i++] = prefix;
        this.elementNames[i] = name;
        this.out.write('<');
        if (!"".equals(prefix)) {
            this.out.write(prefix);
            this.out.write(':');
        }
        this.out.write(name);
        this.startTagOpen = true;
        return this;
    }

    /**
     * namespace and name must equal those stored for the innermost open element, or
     * IllegalArgumentException is thrown. An element with no content becomes self-closing;
     * otherwise a closing tag with the stored prefix is written.
     */
    public final XmlWriter endElement(String namespace, String name) throws IOException {
        String curName;
        if (!this.startTagOpen) {
            // A closed start tag has already advanced depth, so step back to the element's own
            // slot.
            this.depth--;
        }
        if ((namespace == null && this.elementNames[this.depth * 3] != null) || (namespace != null && !namespace.equals(this.elementNames[this.depth * 3])) || !this.elementNames[(this.depth * 3) + 2].equals(name)) {
            throw new IllegalArgumentException("</{" + namespace + '}' + name + "> does not match start");
        } else if (this.startTagOpen) {
            closeStartTag(true);
            this.depth--;
        } else {
            if (this.indentFlags[this.depth + 1]) {
                this.out.write("\r\n");
                for (int i = 0; i < this.depth; i++) {
                    this.out.write("  ");
                }
            }
            this.out.write("</");
            curName = this.elementNames[(this.depth * 3) + 1];
            if (!"".equals(curName)) {
                this.out.write(curName);
                this.out.write(':');
            }
            this.out.write(name);
            this.out.write('>');
        }
        // Drops the bindings declared by the closed element. In the example above, ("n0", "a") is
        // removed, so a sibling would declare it again.
        this.namespaceStarts[this.depth + 1] = this.namespaceStarts[this.depth];
        return this;
    }

    private int currentDepth() {
        return this.startTagOpen ? this.depth + 1 : this.depth;
    }

    /**
     * Clears the indent flag so the closing tag follows the text directly. Quotes stay literal
     * because -1 matches no quote character.
     */
    public final XmlWriter writeText(String text) throws IOException {
        closeStartTag(false);
        this.indentFlags[this.depth] = false;
        writeEscaped(text, -1);
        return this;
    }
}
