/*
 * Carries only a message, with no reason code as in JSR-75.
 */
package javax.microedition.pim;

/**
 * Stand-in for JSR-75's javax.microedition.pim.PIMException.
 */
public class PIMException extends Exception {
    public PIMException(String message) {
        super(message);
    }
}
