// Stand-in for io.realm.exceptions.RealmFileException (Realm Java 10.4.0): see io/realm/Realm.java.
// Thrown when a store is opened with another encryption key than the one it was made with.
package io.realm.exceptions;

public class RealmFileException extends RuntimeException {

    public enum Kind {
        ACCESS_ERROR
    }

    private final Kind kind;

    public RealmFileException(Kind kind, String message) {
        super(message);
        this.kind = kind;
    }

    @Override
    public String toString() {
        return super.toString() + " Kind: " + kind + ".";
    }
}
