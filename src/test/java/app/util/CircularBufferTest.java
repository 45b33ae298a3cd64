/*
 * Checks CircularBuffer as a double-ended queue: it keeps order while the head moves and it wraps
 * or grows, its enumeration runs newest first, removal by value closes the gap, and removing from
 * an empty buffer throws.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import org.junit.Test;

public class CircularBufferTest {

    @Test
    public void keepsQueueOrderWhileWrappingAndGrowingAndEnumeratesNewestFirst() {
        CircularBuffer buffer = new CircularBuffer();
        for (int i = 0; i < 20; i++) {
            buffer.addLast(new Integer(i));
        }
        // Fifteen removals leave 15 to 19 and move the head away from the start of storage.
        for (int i = 0; i < 15; i++) {
            assertEquals(new Integer(i), buffer.removeFirst());
        }
        // Forty more on top of the five that remain make 45, so the buffer must wrap or grow while
        // keeping queue order.
        for (int i = 20; i < 60; i++) {
            buffer.addLast(new Integer(i));
        }
        buffer.addFirst(new Integer(14));
        // The count is 5 + 40 + 1 for the 14 put back at the front.
        assertEquals(46, buffer.size());
        assertEquals(new Integer(59), buffer.peekLast());
        assertEquals(new Integer(59), buffer.removeLast());
        // After 59 is removed the buffer holds 14 to 58, and the enumeration yields them from 58
        // down to 14 and then stops.
        Enumeration e = buffer.elementsEnumeration();
        for (int i = 58; i >= 14; i--) {
            assertEquals(new Integer(i), e.nextElement());
        }
        assertFalse(e.hasMoreElements());
    }

    @Test
    public void removeObjectClosesTheGap() {
        CircularBuffer buffer = new CircularBuffer();
        buffer.addLast("a");
        buffer.addLast("b");
        buffer.addLast("c");
        // Removing "b" leaves "a" then "c" with no hole; an absent value returns false and leaves
        // the contents unchanged.
        assertTrue(buffer.removeObject("b"));
        assertFalse(buffer.removeObject("x"));
        assertEquals("a", buffer.removeFirst());
        assertEquals("c", buffer.removeFirst());
        assertTrue(buffer.isEmpty());
    }

    @Test(expected = NoSuchElementException.class)
    public void emptyBufferRefusesToRemove() {
        // An empty buffer throws NoSuchElementException rather than returning null.
        new CircularBuffer().removeFirst();
    }
}
