/*
 * Builds one shared Gson that writes Date as epoch milliseconds and byte[] as an unwrapped Base64
 * string, and reads both back the same way. The serializer and deserializer for each type are
 * registered separately, and Gson combines them so both directions use the custom forms.
 */
package com.health.client.common.utils;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

public class GsonUtil {

    private static Gson mGson;

    public static Gson createGson() {
        // Built lazily on the first call. Later calls return the same instance.
        if (mGson == null) {
            mGson = new GsonBuilder().registerTypeAdapter(Date.class, new UtilDateSerialization())
                    .registerTypeAdapter(Date.class, new UtilDateDeserialization())
                    .registerTypeAdapter(byte[].class, new UtilByteSerialization())
                    .registerTypeAdapter(byte[].class, new UtilByteDeserialization()).create();
        }
        return mGson;
    }

    public static class UtilDateSerialization implements JsonSerializer<Date> {
        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            // For example, new Date(0) serializes to the number 0.
            return new JsonPrimitive(src.getTime());
        }
    }

    public static class UtilDateDeserialization implements JsonDeserializer<Date> {
        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Expects a numeric JSON value of milliseconds since the epoch.
            return new Date(json.getAsLong());
        }
    }

    public static class UtilByteSerialization implements JsonSerializer<byte[]> {
        @Override
        public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
            // NO_WRAP adds no line breaks. For example, bytes 1, 2, 3 become "AQID", and the
            // decoder below reads it back.
            return new JsonPrimitive(Base64.encodeToString(src, Base64.NO_WRAP));
        }
    }

    public static class UtilByteDeserialization implements JsonDeserializer<byte[]> {
        @Override
        public byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return Base64.decode(json.getAsString(), Base64.NO_WRAP);
        }
    }
}
