/*
 * Turns JSON text into model objects or lists with Gson, and returns a fallback on syntax errors
 * instead of throwing.
 */
package com.nordaza.code.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ModelParser {
    private static final String TAG = ModelParser.class.getSimpleName();

    public static <T> T parseModel(String strJson, Class<T> clazz) {
        T model = null;
        try {
            model = createGsonInstance().fromJson(strJson, clazz);
        } catch (JsonSyntaxException jse) {
            Log.w(TAG, jse.getLocalizedMessage());
            try {
                // if parse failed, then reinitialize object
                model = (T) clazz.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                Log.w(TAG, e.getLocalizedMessage());
            }
        }
        return model;
    }

    public static <T> List<T> parseModeList(String strJson, Class<T[]> clazz) {
        List<T> modelList = null;
        try {
            T[] models = createGsonInstance().fromJson(strJson, clazz);
            // Arrays.asList gives a fixed-size list backed by the array, so callers cannot add or
            // remove; a null parse result becomes an empty mutable list.
            modelList = models != null ? Arrays.asList(models) : new ArrayList<T>();
        } catch (JsonSyntaxException jse) {
            Log.w(TAG, jse.getLocalizedMessage());
            modelList = new ArrayList<T>();
        }
        return modelList;
    }

    private static Gson createGsonInstance() {
        // A new Gson is made per call, so parses share no configuration or state.
        return new Gson();
    }
}
