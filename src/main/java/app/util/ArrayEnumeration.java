/*
 * Enumerates an array's elements in index order, one per nextElement call.
 */
package app.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public final class ArrayEnumeration
  implements Enumeration
{
  private       int   index;
  private final Object[] objects;

  public ArrayEnumeration(Object[] objects)
  {
    // A null array is treated as empty: hasMoreElements returns false and nextElement throws
    // NoSuchElementException.
    this.objects = objects;
    this.index = 0;
  }

  public boolean hasMoreElements()
  {
    return (this.objects != null) && (this.index < this.objects.length);
  }

  public Object nextElement()
  {
    if ((this.objects != null) && (this.index < this.objects.length))
    {
      return this.objects[(this.index++)];
    }

    throw new NoSuchElementException();
  }
}
