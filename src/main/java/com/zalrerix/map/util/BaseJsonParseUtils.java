/*
 * Static helpers that turn JSON text into Gson-mapped objects or lists, or into org.json
 * JSONObject and JSONArray values. Every helper catches its parse failure, prints the stack trace
 * and returns null. Callers must therefore check for null rather than catch exceptions.
 */
package com.zalrerix.map.util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析json工具类
 */

public class BaseJsonParseUtils {
    /**
     * Subclasses such as JsonParseUtils also use this field. A Gson instance keeps no per-call
     * state, so one instance serves every call.
     */
    public static Gson mGson = new Gson();

    /**
     * json -- > obj对象
     */
    public static <T> T parseObjectFormJson(String data, Class<T> cls) {
        try {
            return mGson.fromJson(data, cls);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    //Object obj ---> obj 对象
    public static <T> T parseObjectFormJsonObject(Object obj, Class<T> cls) {
        // Converts an arbitrary object, such as a Map from an earlier parse, by serializing it
        // back to JSON and then reading that text as cls.
        try {
            return mGson.fromJson(mGson.toJson(obj), cls);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * json -- > ArrayList<对象>
     */
    public static <T> ArrayList<T> parseListFromJson(String data, Class<T> cls) {
        try {
            // TypeToken.getParameterized builds the ArrayList-of-cls type at run time, because a
            // Class argument alone cannot describe a generic list.
            return mGson.fromJson(data, TypeToken.getParameterized(ArrayList.class, cls).getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    //json(JsonArray)--->ArrayList(JsonObject)---->ArrayList<obj对象>data为json数组
    public static <T> ArrayList<T> jsonToArrayList(String data, Class<T> cls) {
        ArrayList<JsonObject> jsonObjects = null;
        try {
            // Parses in two steps: the array into raw JsonObject elements, then each element into
            // cls. A null input makes fromJson return null, so the loop throws and the catch
            // returns null.
            Type type = new TypeToken<ArrayList<JsonObject>>() {
            }.getType();
            jsonObjects = new Gson().fromJson(data, type);
            ArrayList<T> arrayList = new ArrayList<>();
            for (JsonObject jsonObject : jsonObjects) {
                //解析每一个jsonobject
                arrayList.add(new Gson().fromJson(jsonObject, cls));
            }
            return arrayList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }


    public static JSONObject stringToJSONObject(String data) {
        try {
            return new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static JSONArray stringToJSONArray(String data) {
        try {
            return new JSONArray(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
