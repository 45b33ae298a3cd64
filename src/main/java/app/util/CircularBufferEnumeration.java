package app.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

// Enumeration over the CircularBuffer elements, from the last one to the first
final class CircularBufferEnumeration implements Enumeration
{
  // instance attributes
  private int index;
  private final CircularBuffer owner;

  // constructor
  CircularBufferEnumeration(CircularBuffer b)
  {
    this.owner = b;
    // Starts at tail, the free slot, and steps back before each read, giving last to first; it
    // reads the buffer's fields live, without its lock.
    this.index = this.owner.tail;
  }

  // interface methods
  public final boolean hasMoreElements()
  {
    if(this.index != this.owner.head) return true;
    return false;
  }

  public final Object nextElement()
  {
    if(this.index == this.owner.head)
      throw new NoSuchElementException();

    this.index--;
    if(this.index < 0)
      this.index = this.owner.elements.length + this.index;
    return this.owner.elements[this.index];
  }
}
