/*
 * An empty final class that declares no fields, constructors or methods.
 */
package persistence;

public final class PersistenceHolder {
}
