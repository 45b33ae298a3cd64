package persistence;

public final class PersistenceMarker {
}
