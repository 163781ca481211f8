/*
 * get and getCrypto each build a new store over the named SharedPreferences file. BaseStore
 * supplies the observable string read and clear; each subclass supplies the typed reads and
 * writes, and the crypto one sends them all through read, write and parsed. BaseCrypto.init must
 * have run first, or opening throws IllegalStateException.
 */
package com.pridalio.android.toastappbase.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.pridalio.android.toastappbase.crypto.BaseCrypto;
import com.pridalio.android.toastappbase.crypto.Crypto;

import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.function.Function;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Cancellable;

/**
 * Opens named stores, each a private SharedPreferences file of that name, using the context given
 * to BaseCrypto.init. A plain store keeps values as written, so a typed read of a value written
 * with another type throws ClassCastException. A crypto store keeps every value as text encrypted
 * with BaseCrypto's key; a value that cannot be decrypted or parsed reads as the default.
 */
public final class BasePreferences {

    private BasePreferences() {
    }

    /**
     * Each call returns a new store object with its own listener set, while the file underneath is
     * shared by name.
     */
    public static Preferences get(String name) {
        return new PlainPreferences(open(name));
    }

    /**
     * Throws GeneralSecurityException when the encryption key cannot be created or loaded.
     */
    public static Preferences getCrypto(String name) throws GeneralSecurityException {
        // The key is fetched before the file is opened, so a key failure ends the call before the
        // context check.
        Crypto crypto = BaseCrypto.get();
        return new CryptoPreferences(open(name), crypto);
    }

    private static SharedPreferences open(String name) {
        // The context comes from BaseCrypto, so plain stores also need BaseCrypto.init even though
        // they use no key.
        Context context = BaseCrypto.getContext();
        if (context == null) {
            throw new IllegalStateException("BaseCrypto.init(context) must be called before opening preferences.");
        }
        // MODE_PRIVATE keeps the file to this app.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private abstract static class BaseStore implements Preferences {
        final SharedPreferences sharedPreferences;
        /**
         * SharedPreferences keeps its listeners weakly, so the active ones are held here until
         * their subscription ends.
         */
        private final Set<SharedPreferences.OnSharedPreferenceChangeListener> listeners =
                Collections.synchronizedSet(Collections.newSetFromMap(
                        new IdentityHashMap<SharedPreferences.OnSharedPreferenceChangeListener, Boolean>()));

        BaseStore(SharedPreferences sharedPreferences) {
            this.sharedPreferences = sharedPreferences;
        }

        /**
         * Each subscription registers its own listener, so every subscriber adds one listener,
         * which is removed when its subscription is disposed.
         */
        @Override
        public Observable<String> getString(final String key) {
            return Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(final ObservableEmitter<String> emitter) {
                    final SharedPreferences.OnSharedPreferenceChangeListener listener =
                            new SharedPreferences.OnSharedPreferenceChangeListener() {
                                @Override
                                public void onSharedPreferenceChanged(SharedPreferences prefs, String changedKey) {
                                    // A null key means the whole file was cleared.
                                    if (changedKey == null || changedKey.equals(key)) {
                                        // Reads through the subclass's getString, so a crypto
                                        // store emits decrypted text, and a key that is absent or
                                        // fails to decrypt emits "".
                                        emitter.onNext(getString(key, ""));
                                    }
                                }
                            };
                    listeners.add(listener);
                    sharedPreferences.registerOnSharedPreferenceChangeListener(listener);
                    // Cancellation undoes both steps; without the removal from the set, disposed
                    // listeners would stay reachable for as long as the store lives.
                    emitter.setCancellable(new Cancellable() {
                        @Override
                        public void cancel() {
                            sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener);
                            listeners.remove(listener);
                        }
                    });
                    // The first value is emitted after registration, so a change right after
                    // subscribing is not missed, though a change in between can emit the same
                    // value twice.
                    emitter.onNext(getString(key, ""));
                }
            });
        }

        @Override
        public void clear() {
            // When the platform reports the clear with a null key, every observable of this file
            // emits its value again.
            sharedPreferences.edit().clear().apply();
        }
    }

    private static final class PlainPreferences extends BaseStore {

        PlainPreferences(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        @Override
        public String getString(String key, String defaultValue) {
            return sharedPreferences.getString(key, defaultValue);
        }

        @Override
        public int getInt(String key, int defaultValue) {
            // Throws ClassCastException when the key holds another type: after putString("n",
            // "5"), getInt("n", 0) throws rather than parsing.
            return sharedPreferences.getInt(key, defaultValue);
        }

        @Override
        public long getLong(String key, long defaultValue) {
            return sharedPreferences.getLong(key, defaultValue);
        }

        @Override
        public float getFloat(String key, float defaultValue) {
            return sharedPreferences.getFloat(key, defaultValue);
        }

        @Override
        public boolean getBoolean(String key, boolean defaultValue) {
            return sharedPreferences.getBoolean(key, defaultValue);
        }

        @Override
        public void putString(String key, String value) {
            sharedPreferences.edit().putString(key, value).apply();
        }

        @Override
        public void putInt(String key, int value) {
            sharedPreferences.edit().putInt(key, value).apply();
        }

        @Override
        public void putLong(String key, long value) {
            sharedPreferences.edit().putLong(key, value).apply();
        }

        @Override
        public void putBoolean(String key, boolean value) {
            sharedPreferences.edit().putBoolean(key, value).apply();
        }
    }

    private static final class CryptoPreferences extends BaseStore {
        private final Crypto crypto;

        CryptoPreferences(SharedPreferences sharedPreferences, Crypto crypto) {
            super(sharedPreferences);
            this.crypto = crypto;
        }

        private String read(String key) {
            // Every crypto put stores text, so all typed values are read back as strings; a key
            // written with another type by a plain store of the same name would throw
            // ClassCastException here.
            String stored = sharedPreferences.getString(key, null);
            // decrypt returns null on failure, so a corrupt or foreign value reads as absent.
            return stored == null ? null : crypto.decrypt(stored);
        }

        /**
         * A null value, or one that fails to encrypt, removes the key.
         */
        private void write(String key, String value) {
            // Because a failed encryption removes the key, the old value is never left behind to
            // be read back.
            String encrypted = value == null ? null : crypto.encrypt(value);
            if (encrypted == null) {
                sharedPreferences.edit().remove(key).apply();
            } else {
                sharedPreferences.edit().putString(key, encrypted).apply();
            }
        }

        /**
         * The stored value parsed, or the default where there is none or it doesn't parse.
         */
        private <T> T parsed(String key, T defaultValue, Function<String, T> parse) {
            // Only NumberFormatException is caught: a stored "12a" gives the default for getInt,
            // and "3000000000" overflows int, so it also gives the default there, while getLong
            // parses it.
            try {
                String value = read(key);
                return value == null ? defaultValue : parse.apply(value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }

        @Override
        public String getString(String key, String defaultValue) {
            String value = read(key);
            return value == null ? defaultValue : value;
        }

        @Override
        public int getInt(String key, int defaultValue) {
            return parsed(key, defaultValue, Integer::parseInt);
        }

        @Override
        public long getLong(String key, long defaultValue) {
            return parsed(key, defaultValue, Long::parseLong);
        }

        @Override
        public float getFloat(String key, float defaultValue) {
            // parseFloat accepts forms such as "1e3", which reads as 1000.0.
            return parsed(key, defaultValue, Float::parseFloat);
        }

        @Override
        public boolean getBoolean(String key, boolean defaultValue) {
            String value = read(key);
            // parseBoolean never throws: "true" in any letter case gives true, and any other text,
            // such as "1", gives false rather than the default.
            return value == null ? defaultValue : Boolean.parseBoolean(value);
        }

        @Override
        public void putString(String key, String value) {
            write(key, value);
        }

        @Override
        public void putInt(String key, int value) {
            // Numbers are stored as decimal text, so after putInt(k, 42) the stored text is "42"
            // and getLong(k, 0) also reads 42.
            write(key, String.valueOf(value));
        }

        @Override
        public void putLong(String key, long value) {
            write(key, String.valueOf(value));
        }

        @Override
        public void putBoolean(String key, boolean value) {
            write(key, String.valueOf(value));
        }
    }
}
