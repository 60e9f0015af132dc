/*
 * Saves and reads single values in the shared Library.preferences store, choosing the typed
 * SharedPreferences call from the runtime class of the value or of the default.
 */
package com.nordaza.code.util;

import android.content.SharedPreferences;

import com.nordaza.code.base.Library;

public class PreferencesUtil {

    public  static <T> void  putPreferences(String key, T object) {
        SharedPreferences.Editor editor = Library.preferences.edit();
        // A value that is not a String, Boolean, Integer, Float or Long, including null, matches
        // no branch, so nothing is stored even though commit still runs.
        if (object instanceof String) {
            editor.putString(key, object.toString());
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        }
        // commit writes synchronously and returns only after the save attempt.
        editor.commit();
    }

    public  static <T> T getPreferences(String key, T def) {
        // The default's class picks the getter, e.g. def 0 calls getInt. A null or unsupported
        // default leaves res null.
        T res = null;

        if (def instanceof String) {
            res = (T) Library.preferences.getString(key, def.toString());
        } else if (def instanceof Boolean) {
            res = (T) (Boolean) Library.preferences.getBoolean(key, (Boolean) def);
        } else if (def instanceof Integer) {
            res = (T) (Integer) Library.preferences.getInt(key, (Integer) def);
        } else if (def instanceof Float) {
            res = (T) (Float) Library.preferences.getFloat(key, (Float) def);
        } else if (def instanceof Long) {
            res =(T) (Long) Library.preferences.getLong(key, (Long) def);
        }

        return res;
    }
}
