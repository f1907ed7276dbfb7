/*
 * Wraps one shared Gson instance. All four methods delegate to it, so every JSON read and write
 * made through them uses the same date format. fromJsonStringType and fromJson behave identically.
 */
package com.valleto.classes.valleto.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * One Gson for the whole app. Dates travel as ISO-8601 text.
 */
public class GsonUtils {

    /**
     * Built once when the class loads. The trailing X in the pattern writes the zone offset, for
     * example Z for UTC.
     */
    private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssX").create();

    public static <T> T fromJsonStringType(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static <T> T fromJsonString(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
