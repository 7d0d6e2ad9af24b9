/*
 * Wraps one private SharedPreferences file named lmm_preference. The put overloads write a
 * boolean, string or int under a caller-chosen key, and the getValue overloads read booleans and
 * strings back with a fallback default.
 */
package net.jallanor.lmm.androidagent.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The agent's stored settings (PREF_AUTO_LOGIN, PREF_LOGIN_ACCOUNT, PREF_LOGIN_TOKEN,
 * PREF_LOGIN_MANAGER_PK, PREF_GUID, PREF_UPDATE_ADDRESS) in one private SharedPreferences file.
 */
public class LmmPreference {
    private static final String PREF_NAME = "lmm_preference";

    private final SharedPreferences mPref;

    public LmmPreference(Context context) {
        mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void put(String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk in the background, so an
        // immediate getValue already sees the new value.
        mPref.edit().putBoolean(key, value).apply();
    }

    public void put(String key, String value) {
        mPref.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        mPref.edit().putInt(key, value).apply();
    }

    public boolean getValue(String key, boolean defValue) {
        // Reading a key with a getter of a different type than it was stored with throws
        // ClassCastException.
        return mPref.getBoolean(key, defValue);
    }

    public String getValue(String key, String defValue) {
        return mPref.getString(key, defValue);
    }
}
