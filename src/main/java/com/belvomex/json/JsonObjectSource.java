package com.belvomex.json;

import org.json.JSONObject;

/**
 * Something that can give its JSON object form, e.g. the params of a JSON-RPC request.
 */
public interface JsonObjectSource {
    JSONObject toJsonObject();
}
