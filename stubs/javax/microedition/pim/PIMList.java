/*
 * Only three PIMList methods here; JSR-75 declares many more.
 */
package javax.microedition.pim;

import java.util.Enumeration;

/**
 * Stand-in for JSR-75's javax.microedition.pim.PIMList.
 */
public interface PIMList {
    Enumeration items() throws PIMException;

    boolean isSupportedField(int field);

    void close() throws PIMException;
}
