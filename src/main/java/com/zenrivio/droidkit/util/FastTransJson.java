/*
 * Wraps one shared Gson instance to turn objects into JSON and back, either as single objects or
 * as typed lists.
 */
package com.zenrivio.droidkit.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson shortcuts; blank input reads as null, as does a list that cannot be read as one.
 */
public class FastTransJson {
    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromToJson(String json, Class<T> clazz) {
        // TextUtils.isEmpty covers null and "", and the trim check also turns whitespace-only
        // input into null, so it never reaches Gson.
        if (TextUtils.isEmpty(json) || json.trim().isEmpty()) {
            return null;
        }
        // Malformed JSON is not caught here and reaches the caller as Gson's exception.
        return gson.fromJson(json, clazz);
    }

    public static <T> List<T> fromToListJson(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json) || json.trim().isEmpty()) {
            return null;
        }
        try {
            // TypeToken.getParameterized builds List<clazz> at runtime, because a bare List.class
            // would lose the element type.
            return gson.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
        } catch (JsonParseException e) {
            return null;
        }
    }
}
