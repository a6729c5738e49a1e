package com.belvomex.capture;

import com.belvomex.json.JsonObjectSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Identifies the app to the Capture service: the params of the openclient request. appId is
 * "<platform>:<applicationId>"; all three values must be non-empty for the transport to connect.
 */
public final class AppCredentials implements JsonObjectSource {
    public static final AppCredentials EMPTY = new AppCredentials("", "", "");

    public final String appId;
    public final String developerId;
    public final String appKey;

    public AppCredentials(String appId, String developerId, String appKey) {
        this.appId = appId;
        this.developerId = developerId;
        this.appKey = appKey;
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("appId", appId);
            obj.put("developerId", developerId);
            obj.put("appKey", appKey);
        } catch (JSONException ignored) {
            // plain string values cannot fail
        }
        return obj;
    }

    @Override
    public String toString() {
        return "AppCredentials{appId='" + appId + "', developerId='" + developerId + "'}";
    }
}
