/*
 * A public class with a no-argument constructor and no fields or methods.
 */
package app.chat;

import java.util.Vector;

public class VectorHolder
  {
    public VectorHolder()
    {
      new Vector(4);
    }
  }
