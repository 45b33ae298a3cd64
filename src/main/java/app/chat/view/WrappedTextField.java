package app.chat.view;

import app.chatui.IconCache;
import app.common.EpnsCommunicator;
import app.geom.Size;
import java.util.Vector;
import theme.Style;
import ui.list.Drawable;
import ui.list.Font;
import ui.list.Graphics;
import ui.list.Image2;

/**
 * Wraps text to maxWidth and stores each line as a Vector of segments. Segments are String runs
 * and Image2 icons for emoticon characters.
 */
public final class WrappedTextField extends Drawable {
    private static final IconCache emoticons = IconCache.getInstance();
    private final Vector lines = new Vector();
    private int maxWidth;
    private String text = "";
    private boolean wrap = true;
    private Size bounds = new Size();
    private boolean highlighted = false;
    /**
     * getLine returns this for indices past the current line count.
     */
    private static final Vector emptyLines = new Vector(0);

    public final void setText(String text) {
        // Unchanged text skips rewrapping. Until setWidth sets a non-zero width the text is only
        // stored; setWidth then wraps it.
        if (!this.text.equals(text)) {
            this.text = text;
            if (this.maxWidth != 0) {
                this.rewrap();
            }

        }
    }

    private void rewrap() {
        // Rebuilt under the lock that getLine also takes. paint reads the size without the lock,
        // so getLine returns emptyLines for any index that a concurrent rewrap has removed.
        synchronized (lines) {
            if (!this.lines.isEmpty()) {
                this.lines.removeAllElements();
            }

            Vector lines = new Vector();
            // The wrap width is 2 px less than maxWidth.
            this.wrapLines(this.text, this.maxWidth - 2, this.getStyle().font, lines);
            // Without wrap, only the first line is kept and '...' is appended. If that overflows
            // maxWidth, the last 3 characters are dropped first.
            if (!this.wrap && lines.size() > 1) {
                String truncatedLine = (String) lines.elementAt(0);
                if (this.measureText(truncatedLine + "...", this.getStyle().font) > this.maxWidth) {
                    truncatedLine = truncatedLine.substring(0, truncatedLine.length() - 3);
                }

                lines.removeAllElements();
                lines.addElement(truncatedLine + "...");
            }

            for (int i = 0; i < lines.size(); ++i) {
                Vector splitLine = splitEmoticons((String) lines.elementAt(i));
                this.lines.addElement(splitLine);
            }

        }

        // Called after the lock is released. The line count, and so the height, may have changed.
        this.invalidateLayout(true);
    }

    public final void paint(Graphics g) {
        super.paint(g);
        Style style = this.getStyle();
        Font font = style.font;
        int linesCount = this.lines.size();
        int left = this.position.x;
        int right = left + this.getContentWidth();
        int lineHeight = font.getHeight();
        // Alignment 3 right-aligns each line by its measured width.
        boolean isAlignRight = style.alignment == 3;
        g.setFont(font);
        g.setColor(style.foregroundColor);
        int y = this.position.y;

        for (int i = 0; i < linesCount; ++i) {
            Vector line = this.getLine(i);
            int x = left;
            if (isAlignRight) {
                x = right - measureSegments(line, font);
            }

            // The first line's prefix up to ':' is drawn separately from the rest.
            if (this.highlighted && i <= 0) {
                // Only the first segment, the text before any emoticon, is searched for ':'. With
                // no ':' indexOf gives -1, the label is empty and the whole segment draws in the
                // second pass.
                String label = (String) line.elementAt(0);
                // Unfocused wrapped text draws the label in a fixed colour. The colour is reset to
                // the foreground before the remainder is drawn.
                if (!this.isFocused() && this.wrap) {
                    g.setColor(8421248);
                }

                if (!this.wrap) {
                    // In single-line mode the first '@' in the label becomes a space.
                    label = EpnsCommunicator.replaceFirst(label, "@", " ");
                }

                Vector labelVector = new Vector();
                labelVector.addElement(label.substring(0, label.indexOf(':') + 1));
                int labelWidth = measureSegments(labelVector, font);
                paintSegments(g, labelVector, x, y, font);
                label = label.substring(label.substring(0, label.indexOf(':') + 1).length(), label.length());
                Vector newLine = new Vector();
                newLine.addElement(label);

                for (int j = 1; j < line.size(); ++j) {
                    newLine.addElement(line.elementAt(j));
                }

                g.setColor(style.foregroundColor);
                paintSegments(g, newLine, x + labelWidth, y, font);
            } else {
                paintSegments(g, line, x, y, font);
            }

            y += lineHeight;
        }

    }

    private Vector getLine(int index) {
        synchronized (lines) {
            return lines.size() <= index ? emptyLines : (Vector) this.lines.elementAt(index);
        }
    }

    /**
     * Uses the same widths that paintSegments advances by, so right-aligned lines end exactly at
     * the right edge.
     */
    private static int measureSegments(Vector line, Font font) {
        int width = 0;

        for (int i = 0; i < line.size(); ++i) {
            Object obj;
            if ((obj = line.elementAt(i)) instanceof String) {
                width += font.stringWidth((String) obj);
            } else {
                width += ((Image2) obj).getWidth();
            }
        }

        return width;
    }

    public final void setHighlighted(boolean isHighlighted) {
        this.highlighted = isHighlighted;
    }

    /**
     * Height is the line count times the font height, so 3 lines at 14 px give 42.
     */
    protected final Size getContentBounds() {
        bounds.height = this.lines.size() * this.getStyle().font.getHeight();
        bounds.width = this.maxWidth;
        return bounds;
    }

    public final int getContentHeight() {
        // Returns the height from the last getContentBounds call, so it stays 0 until bounds are
        // first computed.
        return this.bounds.height;
    }

    /**
     * Only a changed width rewraps. This is where text set before any width is first wrapped.
     */
    public final void setWidth(int maxWidth) {
        if (this.maxWidth != maxWidth) {
            this.maxWidth = maxWidth;
            super.setWidth(maxWidth);
            this.rewrap();
        }
    }

    public final void setWrap(boolean wrap) {
        this.wrap = wrap;
    }

    public static void clearCache() {
    }

    /**
     * Splits on newlines and drops empty lines, so blank lines produce no output. A line that fits
     * is kept whole. Otherwise words are packed greedily, one space apart, and each packed run
     * goes through splitWord.
     */
    private void wrapLines(String text, int wrapWidth, Font font, Vector out) {
        if (!out.isEmpty()) {
            out.removeAllElements();
        }

        String[] lines = EpnsCommunicator.splitString(text, "\n");

        for (int i = 0; i < lines.length; ++i) {
            final String seq;
            if ((seq = lines[i]) != null && seq.length() != 0) {
                if (this.measureText(seq, font) <= wrapWidth) {
                    out.addElement(seq);
                } else {
                    int whiteSpaceWidth = this.measureText(" ", font);
                    String[] token = EpnsCommunicator.splitString(seq, " ");
                    StringBuffer seqBuffer = new StringBuffer(token[0]);

                    for (int j = 1; j < token.length; ++j) {
                        String nextToken = token[j];
                        // The space width is counted even though the space is appended only when
                        // the token fits.
                        if (this.measureText(seqBuffer.toString(), font) + this.measureText(nextToken, font) + whiteSpaceWidth > wrapWidth) {
                            // Flushes the current run; the token that overflowed starts the next
                            // run.
                            this.splitWord(seqBuffer.toString(), wrapWidth, font, out);
                            seqBuffer.setLength(0);
                        } else {
                            seqBuffer.append(" ");
                        }

                        seqBuffer.append(nextToken);
                    }

                    this.splitWord(seqBuffer.toString(), wrapWidth, font, out);
                }
            }
        }

    }

    // Breaks a piece that is still too wide into chunks by character width.
    private void splitWord(String word, int wrapWidth, Font font, Vector out) {
        int cut;
        for (; this.measureText(word, font) > wrapWidth; word = word.substring(cut, word.length())) {
            int i = word.length();
            int charTotalWidth = 0;
            int result = i;

            for (int j = 0; j < i; ++j) {
                // Cuts before the first character that overflows, keeping at least 1 character so
                // the loop always advances. For example, a wrapWidth of 50 with 12 px characters
                // overflows at the fifth character (60 px), so a 4-character chunk of 48 px is
                // emitted.
                if ((charTotalWidth += measureChar(word.charAt(j), font)) > wrapWidth) {
                    result = Math.max(j, 1);
                    break;
                }
            }

            cut = result;
            if (result == word.length()) {
                break;
            }

            out.addElement(word.substring(0, cut));
        }

        out.addElement(word);
    }

    private static int measureText(String text, Font font) {
        int width = 0;

        for (int i = 0; i < text.length(); ++i) {
            width += measureChar(text.charAt(i), font);
        }

        return width;
    }

    private static int measureChar(char ch, Font font) {
        Image2 icon = emoticons.getEmoticon(ch);
        // Emoticon characters are measured by their icon width, so wrapping matches what paint
        // draws.
        return icon == null ? font.charWidth(ch) : icon.getWidth();
    }

    private static void paintSegments(Graphics g, Vector segments, int x, int y, Font font) {
        for (int i = 0; i < segments.size(); ++i) {
            Object obj;
            if ((obj = segments.elementAt(i)) instanceof String) {
                String text = (String) obj;
                g.drawString(text, x, y);
                x += font.stringWidth(text);
            } else {
                Image2 icon = (Image2) obj;
                g.drawImage(icon, x, y);
                x += icon.getWidth();
            }
        }

    }

    /**
     * Produces alternating text and icon segments, and the text before each emoticon is added even
     * when empty. For 'ab', an emoticon character and 'c' the result is ["ab", icon, "c"].
     */
    private static Vector splitEmoticons(String word) {
        Vector result = new Vector();

        int i;
        for (int j = 0; j < word.length(); j = i + 1) {
            // i equals the length when no emoticon remains. The tail is then added and j moves
            // past the end.
            if ((i = findEmoticonIndex(word, j)) < word.length()) {
                String text = word.substring(j, i);
                Image2 icon = emoticons.getEmoticon(word.charAt(i));
                result.addElement(text);
                result.addElement(icon);
            } else {
                result.addElement(word.substring(j, word.length()));
            }
        }

        return result;
    }

    // Returns the index of the next emoticon character, or the text length if there is none.
    private static int findEmoticonIndex(String word, int start) {
        int i;
        for (i = start; i < word.length(); ++i) {
            char ch = word.charAt(i);
            if (emoticons.getEmoticon(ch) != null) {
                return i;
            }
        }

        return i;
    }
}
