/*
 * Wraps one shared Gson instance, which skips transient and static fields, to convert objects to
 * JSON and back, including org.json objects and typed lists.
 */
package com.pridalio.android.toastappbase.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GsonUtil {

    private static final Gson gson = new GsonBuilder()
            .excludeFieldsWithModifiers(Modifier.TRANSIENT, Modifier.STATIC)
             .create();

    public static String toJsonString(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson(String jsonText, Class<T> cls) {
        Type type = TypeToken.get(cls).getType();
        return gson.fromJson(jsonText, type);
    }

    /**
     * Converts the org.json object to text and parses that text again; a null jsonObject throws
     * NullPointerException.
     */
    public static <T> T fromJson(JSONObject jsonObject, Class<T> cls) {
        return GsonUtil.fromJson(jsonObject.toString(), cls);
    }

    public static <T extends List<E>, E> T fromJsonToList(String jsonText, Class<E> elementCls) {
        // Builds the runtime type List<E> from the element class, so User.class yields List<User>.
        // Gson then creates User elements rather than generic maps.
        Type type = TypeToken.getParameterized(List.class, elementCls).getType();
        return gson.fromJson(jsonText, type);
    }

    public static <T extends List<E>, E> T fromJsonToList(JSONArray jsonArray, Class<E> elementCls) {
        return GsonUtil.fromJsonToList(jsonArray.toString(), elementCls);
    }

    public static Gson getInstance() {
        return gson;
    }
}
