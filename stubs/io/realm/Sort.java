// Stand-in for io.realm.Sort (Realm Java 10.4.0): see Realm.java.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
