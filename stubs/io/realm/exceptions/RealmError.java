// Stand-in for io.realm.exceptions.RealmError (Realm Java 10.4.0): see io/realm/Realm.java.
// Real Realm throws it for unrecoverable native errors, which this in-memory store has none of.
package io.realm.exceptions;

public final class RealmError extends Error {

    public RealmError(String detailMessage) {
        super(detailMessage);
    }
}
