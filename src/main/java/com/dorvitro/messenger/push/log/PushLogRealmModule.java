/*
 * Limits the push-log Realm's schema to PushLogEntry as a library module.
 */
package com.dorvitro.messenger.push.log;

import io.realm.annotations.RealmModule;

@RealmModule(library = true, classes = {PushLogEntry.class})
class PushLogRealmModule {
}
