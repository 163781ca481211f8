// Stand-in for io.realm.RealmModel (Realm Java 10.4.0): see Realm.java.
package io.realm;

public interface RealmModel {
}
