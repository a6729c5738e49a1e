/*
 * Reads a string from a JSONObject, returning null instead of throwing when getString raises
 * JSONException, such as for a missing key.
 */
package net.zensanix.helpers;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {

    public static String getStringOrNull(JSONObject source, String key) {
        try {
            return source.getString(key);
        } catch (JSONException e) {
            return null;
        }
    }
}
