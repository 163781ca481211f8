// Stand-in for io.realm.RealmObject (Realm Java 10.4.0): see Realm.java. The base class of the
// app's models; the store works on their fields.
package io.realm;

public abstract class RealmObject implements RealmModel {
}
