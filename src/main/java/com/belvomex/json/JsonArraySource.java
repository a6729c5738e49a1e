package com.belvomex.json;

import org.json.JSONArray;

/**
 * Something that can give its JSON array form, e.g. positional params of a JSON-RPC request.
 */
public interface JsonArraySource {
    JSONArray toJsonArray();
}
