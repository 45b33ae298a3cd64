package com.ralnerex.j2me.util;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import com.ralnerex.j2me.xms.XmsControl;
import ui.list.Font;

/**
 * Utility class for working with different text utilities
 *
 */
public final class TextUtils {

    /** Reference character for char width */
    private static char referenceChar = 'W';

    /**
     * One shared Calendar is reused. Each call to formatTimestamp overwrites its time.
     */
    private static Calendar calendar = Calendar.getInstance();

    /**
     * Wraps text into lines
     *
     * @param message the text to wrap
     * @param maxLineWidth the maximum width of a line
     * @param metrics the metrics used to measure characters
     * @return vector of string with text wrapped to lines
     */
    public static Vector wrapText(String message, int maxLineWidth, Font metrics) {
        Vector lines = new Vector();

        // non-positive maxLineWidth => single line
        if (maxLineWidth <= 0) {
            // The message is added as is, even when it is null or empty.
            lines.addElement(message);
            return lines;
        }
        // Null or empty text gives an empty vector with no lines.
        if (message == null || message.equals("")) {
            return lines;
        }
        char[] messageChars = message.toCharArray();
        // Rough count of characters per line, based on the reference character's width. For a
        // width of 100 and a 'W' of 10, the guess is 10. It is never below 1.
        int referenceCharCnt = Math.max(1, maxLineWidth / metrics.charWidth(referenceChar));

        // line start (inclusive) offset
        int lineStart = 0;
        // current line end (exclusive) offset
        int currentEnd = 0;
        int textLength = messageChars.length;
        int lineWidth;
        // first guess
        currentEnd = Math.min(textLength - 1, referenceCharCnt);
        // Keeps the guess from going negative. A one-character text gives min(0, 1) = 0.
        currentEnd = Math.max(currentEnd, 0);
        int lastWrap;
        // Each pass adds one line and moves lineStart forward. The loop ends once the next line
        // would start at or past the end of the text.
        while (currentEnd < textLength) {
            String line = null;
            if (currentEnd > textLength) {
                currentEnd = textLength;
            }
            // adjust the end of the line by increasing (greedy)
            // until width > maxLineWidth
            int pos = 0;
            lastWrap = -1;
            // Exclusive end of the measured characters. It is used only when no whitespace is
            // found to wrap at.
            int resultChars = currentEnd;
            // width of the guessed part of the line
            if (currentEnd == lineStart) {
                lineWidth = 0;
            } else {
                // The guessed prefix is measured in one call, then refined one character at a
                // time.
                lineWidth = metrics.charsWidth(messageChars, lineStart, currentEnd - lineStart);
            }
            // now add characters starting from the guessed end
            for (pos = currentEnd; pos < textLength; pos++) {
                char c = messageChars[pos];
                lineWidth += metrics.charWidth(c);
                // Stops once the width reaches the limit. The character that overflowed is not
                // counted in resultChars.
                if (lineWidth >= maxLineWidth) {
                    break;
                }
                if (c == ' ' || c == '\n') {
                    lastWrap = pos;

                    if (c == '\n') {
                        // newline is always a wrap
                        break;
                    }
                }
                resultChars++;
            }
            // end of text or whitespace at the break position is a wrap point
            if (pos == textLength || messageChars[pos] == ' ' || messageChars[pos] == '\n') {
                lastWrap = pos;
            }

            if (lastWrap != -1) {
                // A newline earlier in the chosen range wins over the later wrap point, so
                // explicit line breaks are kept.
                int newLineEnd = findNewline(messageChars, lineStart, lastWrap - lineStart);
                if (newLineEnd >= 0 && newLineEnd < lastWrap) {
                    lastWrap = newLineEnd;
                }
                // found a good word wrap point
                line = new String(messageChars, lineStart, lastWrap - lineStart);
                // The wrap character itself is skipped, so the next line does not start with the
                // space or newline.
                lineStart = lastWrap + 1;
            } else {

                // backtrack to last whitespace
                for (int i = currentEnd; lastWrap == -1 && i >= lineStart; i--) {
                    char c = messageChars[i];
                    if (c == ' ' || c == '\n' || c == '\t') {
                        lastWrap = i;
                        int newLineEnd = findNewline(messageChars, lineStart, i - lineStart);
                        if (newLineEnd >= 0 && newLineEnd < lastWrap) {
                            lastWrap = newLineEnd;
                        }
                        line = new String(messageChars, lineStart, lastWrap - lineStart);
                        lineStart = lastWrap + 1; // eat char
                    }
                }

                if (lastWrap == -1) {
                    // Forces at least one character per line so lineStart always advances and the
                    // loop ends.
                    if (resultChars <= lineStart) {
                        resultChars = lineStart + 1;
                    }
                    // no spaces at all: cut the line at the measured end
                    line = new String(messageChars, lineStart, resultChars - lineStart);
                    lineStart = resultChars;
                }
            }
            lines.addElement(line);

            // the next line starts where this one ended
            currentEnd = lineStart;
        }
        // trailing empty line?
        if (messageChars[messageChars.length - 1] == '\n') {
            lines.addElement("");
        }
        return lines;
    }

    /**
     * returns the index of the first newline char in the given range, -1 otherwise
     *
     * @param buf the characters to search
     * @param start the start of the range
     * @param len the length of the range
     * @return the index of the first newline char in the given range, -1 otherwise
     */
    private static int findNewline(final char[] buf, final int start, final int len) {

        // Only looks inside [start, start + len), and never past the end of buf.
        int next = start;
        while (next < buf.length) {
            if (next >= start + len) {
                break;
            }
            if (buf[next] == '\n') {
                return next;
            }
            next++;
        }
        return -1;
    }

    /**
     * Formats date displaying H24:m if diference between current time and timestamp date is less than a day else DD.MM.YYYY
     *
     * @param timestamp the timestamp
     * @return the formatted string
     */
    public static String formatTimestamp(long timestamp) {
        // The client's server time difference is added before both the age check and the display.
        long time = (XmsControl.requireInstance().client.getServerTimeDiff() + timestamp);
        calendar.setTime(new Date(time));
        StringBuffer sb = new StringBuffer();
        long diff = System.currentTimeMillis() - time;
        // 24 * 60 * 60 * 1000 = 86,400,000 ms. Older entries show day.month.year, with day and
        // month not zero-padded. Entries less than a day old, or in the future, show the time.
        if (diff > 24 * 60 * 60 * 1000) {
            sb.append(calendar.get(Calendar.DAY_OF_MONTH));
            sb.append(".");
            sb.append(calendar.get(Calendar.MONTH) + 1);
            sb.append(".");
            sb.append(calendar.get(Calendar.YEAR));
            return sb.toString();
        } else {
            String minutes;
            // Only minutes are padded, so 9 hours 5 minutes shows as 9:05.
            if (calendar.get(Calendar.MINUTE) < 10) {
                minutes = new StringBuffer().append("0").append(calendar.get(Calendar.MINUTE)).toString();
            } else {
                minutes = new StringBuffer().append(calendar.get(Calendar.MINUTE)).toString();
            }
            return new StringBuffer().append(calendar.get(Calendar.HOUR_OF_DAY)).append(":").append(minutes).toString();
        }
    }
}
