package com.belvomex.adapter;

import com.belvomex.json.JsonObjectSource;

import javax.annotation.Nullable;

import org.json.JSONObject;

/**
 * Lets a plain JSONObject (possibly null) stand where a JsonObjectSource is expected.
 */
public final class JsonObjectWrapper implements JsonObjectSource {
    @Nullable private final JSONObject object;

    public JsonObjectWrapper(@Nullable JSONObject object) {
        this.object = object;
    }

    @Override
    public JSONObject toJsonObject() {
        return object;
    }
}
