package com.nordaza.code.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * Empty checks used all over the app: null is empty, and so are a blank string, an empty
 * collection, map, array, JSON object or JSON array. Any other non-null object is not empty.
 */
public class CheckUtil {

    public static boolean isEmpty(Object object) {
        if (object == null) {
            return true;
        }
        if (object instanceof CharSequence) {
            // Whitespace-only text counts as empty: " " is empty, " a " is not.
            return object.toString().trim().length() == 0;
        }
        if (object instanceof Collection) {
            return ((Collection<?>) object).isEmpty();
        }
        if (object instanceof Map) {
            return ((Map<?, ?>) object).isEmpty();
        }
        if (object instanceof JSONObject) {
            return ((JSONObject) object).length() == 0;
        }
        if (object instanceof JSONArray) {
            return ((JSONArray) object).length() == 0;
        }
        // Reflection covers primitive arrays such as int[], which cannot be cast to Object[].
        if (object.getClass().isArray()) {
            return Array.getLength(object) == 0;
        }
        // Numbers and booleans are never empty, even 0 or false.
        return false;
    }
}
