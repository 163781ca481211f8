// Stand-in for io.realm.Case (Realm Java 10.4.0): see Realm.java.
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
