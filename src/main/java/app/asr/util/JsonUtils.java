/*
 * Wraps Gson to turn JSON text into an instance of a given class and objects back into JSON.
 */
package app.asr.util;

import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * json utils.
 */
public class JsonUtils {
    private static final String TAG = "a";

    private static Gson gson = new Gson();


    /**
     * Returns null for null or empty text and for any parsing exception, so callers cannot tell
     * missing input from bad input.
     */
    public static <T> T fromJson(String jsonString, Class<T> clazz) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        if (gson == null) {
            gson = new Gson();
        }

        try {
            return gson.fromJson(jsonString, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJson(Object object) {
        // Builds a new Gson on every call rather than using the shared field.
        Gson gson = new Gson();
        return gson.toJson(object);
    }
}
