/*
 * Declares no members and, being final, cannot be extended.
 */
package app.common;

public final class EpnsConstants
{
}
