/*
 * Wraps an ordinary SharedPreferences so that every value is stored as a string passed through
 * AesCipher with one shared static key. Typed getters decode the string and parse it, and the
 * Editor turns each typed put into putString, so ints, longs, floats and booleans all round-trip
 * as text. String sets are refused in both directions. A wrapper does not fix its key, so
 * setNewKey has to run before reading values that were written under that key.
 */
package com.jalvalia.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.storage.AesCipher;

/**
 * A SharedPreferences file whose values are stored obscured with the current session key (the
 * app's AesCipher). A value written under another key reads back as the default.
 */
public class ObscureSharedPreferences implements SharedPreferences {

    /**
     * Static, so it is shared by every wrapper and Editor; setNewKey changes how all of them
     * encode and decode.
     */
    private static String key = "jalvalia-default-key";

    private final SharedPreferences delegate;

    private ObscureSharedPreferences(SharedPreferences delegate) {
        this.delegate = delegate;
    }

    public static ObscureSharedPreferences getPrefs(Context context, String name, int mode) {
        return new ObscureSharedPreferences(context.getSharedPreferences(name, mode));
    }

    /** Replaces the key that values are obscured with, from the next read or write on. */
    public static void setNewKey(String newKey) {
        key = newKey;
    }

    /**
     * Package-private so the nested Editor encodes with the same current key that the getters
     * decode with.
     */
    static String encode(String value) {
        return AesCipher.encrypt(key, value);
    }

    /**
     * A missing entry stays null, and the getters turn that null into the caller's default.
     */
    static String decode(String stored) {
        return stored == null ? null : AesCipher.decrypt(key, stored);
    }

    @Override
    public Map<String, ?> getAll() {
        // Builds a fresh map of decoded strings. Every value comes back as a String, even one
        // written with putInt.
        Map<String, String> all = new HashMap<>();
        for (String name : delegate.getAll().keySet()) {
            all.put(name, getString(name, null));
        }
        return all;
    }

    @Override
    public String getString(String name, String defValue) {
        String value = decode(delegate.getString(name, null));
        return value == null ? defValue : value;
    }

    @Override
    public Set<String> getStringSet(String name, Set<String> defValues) {
        throw new UnsupportedOperationException("string sets are not kept obscured");
    }

    @Override
    public int getInt(String name, int defValue) {
        String value = getString(name, null);
        // A stored "7" parses to 7, but decoded text that is not a number throws
        // NumberFormatException instead of returning the default.
        return value == null ? defValue : Integer.parseInt(value);
    }

    @Override
    public long getLong(String name, long defValue) {
        String value = getString(name, null);
        return value == null ? defValue : Long.parseLong(value);
    }

    @Override
    public float getFloat(String name, float defValue) {
        String value = getString(name, null);
        return value == null ? defValue : Float.parseFloat(value);
    }

    @Override
    public boolean getBoolean(String name, boolean defValue) {
        String value = getString(name, null);
        // Boolean.parseBoolean never throws: any text other than "true", ignoring case, reads as
        // false.
        return value == null ? defValue : Boolean.parseBoolean(value);
    }

    @Override
    public boolean contains(String name) {
        // Checks the raw stored entry, so this can return true while getString still returns the
        // default.
        return delegate.contains(name);
    }

    @Override
    public Editor edit() {
        // Each call wraps a fresh editor of the delegate, and its changes land only on commit or
        // apply.
        return new Editor(delegate.edit());
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        delegate.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        delegate.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /** Writes values obscured; a null string removes the entry. */
    public static class Editor implements SharedPreferences.Editor {
        private final SharedPreferences.Editor delegate;

        Editor(SharedPreferences.Editor delegate) {
            this.delegate = delegate;
        }

        @Override
        public Editor putString(String name, String value) {
            // Mapping null to remove means a later getString returns the caller's default for that
            // name.
            if (value == null) {
                delegate.remove(name);
            } else {
                delegate.putString(name, encode(value));
            }
            return this;
        }

        @Override
        public Editor putStringSet(String name, Set<String> values) {
            throw new UnsupportedOperationException("string sets are not kept obscured");
        }

        @Override
        public Editor putInt(String name, int value) {
            // putInt(name, 7) stores encode("7"), which getInt decodes and parses back to 7.
            return putString(name, String.valueOf(value));
        }

        @Override
        public Editor putLong(String name, long value) {
            return putString(name, String.valueOf(value));
        }

        @Override
        public Editor putFloat(String name, float value) {
            return putString(name, String.valueOf(value));
        }

        @Override
        public Editor putBoolean(String name, boolean value) {
            return putString(name, String.valueOf(value));
        }

        @Override
        public Editor remove(String name) {
            delegate.remove(name);
            return this;
        }

        @Override
        public Editor clear() {
            delegate.clear();
            return this;
        }

        @Override
        public boolean commit() {
            return delegate.commit();
        }

        @Override
        public void apply() {
            delegate.apply();
        }
    }
}
