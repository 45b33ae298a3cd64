/*
 * Final class with no fields or methods.
 */
package persistence;

public final class PersistenceStore {
}
