// Stand-in for the host (Minecraft): not the real class.
package net.minecraft.util;

import javax.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

/** Typed JSON getters: a missing required member or a wrong type throws JsonSyntaxException. */
public final class GsonHelper {
    private GsonHelper() {}

    private static JsonElement require(JsonObject json, String member, String type) {
        if (!json.has(member)) throw new JsonSyntaxException("Missing " + member + ", expected to find a " + type);
        return json.get(member);
    }

    private static JsonSyntaxException wrong(String member, String type, JsonElement element) {
        return new JsonSyntaxException("Expected " + member + " to be a " + type + ", was " + describe(element));
    }

    private static String describe(@Nullable JsonElement e) {
        if (e == null || e.isJsonNull()) return "null";
        if (e.isJsonArray()) return "an array";
        if (e.isJsonObject()) return "an object";
        String s = e.toString();
        return e.getAsJsonPrimitive().isNumber() ? "a number (" + s + ")"
                : e.getAsJsonPrimitive().isBoolean() ? "a boolean (" + s + ")" : "a string (" + s + ")";
    }

    public static JsonObject convertToJsonObject(JsonElement element, String member) {
        if (element != null && element.isJsonObject()) return element.getAsJsonObject();
        throw wrong(member, "JsonObject", element);
    }

    public static JsonArray convertToJsonArray(JsonElement element, String member) {
        if (element != null && element.isJsonArray()) return element.getAsJsonArray();
        throw wrong(member, "JsonArray", element);
    }

    public static String convertToString(JsonElement element, String member) {
        if (element != null && element.isJsonPrimitive()) return element.getAsString();
        throw wrong(member, "string", element);
    }

    public static int convertToInt(JsonElement element, String member) {
        if (element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) return element.getAsInt();
        throw wrong(member, "Int", element);
    }

    public static float convertToFloat(JsonElement element, String member) {
        if (element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) return element.getAsFloat();
        throw wrong(member, "Float", element);
    }

    public static boolean convertToBoolean(JsonElement element, String member) {
        if (element != null && element.isJsonPrimitive()) return element.getAsBoolean();
        throw wrong(member, "Boolean", element);
    }

    public static JsonObject getAsJsonObject(JsonObject json, String member) {
        return convertToJsonObject(require(json, member, "JsonObject"), member);
    }

    public static JsonArray getAsJsonArray(JsonObject json, String member) {
        return convertToJsonArray(require(json, member, "JsonArray"), member);
    }

    public static String getAsString(JsonObject json, String member) {
        return convertToString(require(json, member, "string"), member);
    }

    public static String getAsString(JsonObject json, String member, String fallback) {
        return json.has(member) ? convertToString(json.get(member), member) : fallback;
    }

    public static int getAsInt(JsonObject json, String member) {
        return convertToInt(require(json, member, "Int"), member);
    }

    public static int getAsInt(JsonObject json, String member, int fallback) {
        return json.has(member) ? convertToInt(json.get(member), member) : fallback;
    }

    public static float getAsFloat(JsonObject json, String member, float fallback) {
        return json.has(member) ? convertToFloat(json.get(member), member) : fallback;
    }

    public static boolean getAsBoolean(JsonObject json, String member, boolean fallback) {
        return json.has(member) ? convertToBoolean(json.get(member), member) : fallback;
    }
}
