// Stand-in for io.realm.internal.RealmObjectProxy (Realm Java 10.4.0): see io/realm/Realm.java.
// Real Realm generates proxy subclasses of the models that implement it; this store keeps plain
// model objects, so nothing implements it here.
package io.realm.internal;

import io.realm.RealmModel;

public interface RealmObjectProxy extends RealmModel {

    void realm$injectObjectContext();
}
