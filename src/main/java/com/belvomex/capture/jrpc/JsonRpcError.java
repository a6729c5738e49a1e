/*
 * Models the error member of a JSON-RPC reply: fromJson reads it from a parsed JSONObject, and
 * toJsonObject writes code, message and any data back out. A table maps known codes to default
 * messages, and only the public no-argument constructor uses it, to build a connection error.
 * Fields are final, so instances do not change after construction.
 */
package com.belvomex.capture.jrpc;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import com.belvomex.adapter.JsonObjectWrapper;
import com.belvomex.json.JsonObjectSource;

public final class JsonRpcError implements JsonObjectSource {
  private static final Map<Integer, String> messageByCode;
  static {
    Map<Integer, String> aMap = new HashMap<>();
    aMap.put(Codes.WAIT_TIMEOUT, "Wait timeout");
    aMap.put(Codes.PARSE_ERROR, "Parse error");
    aMap.put(Codes.INVALID_REQUEST, "Invalid request");
    aMap.put(Codes.METHOD_NOT_FOUND, "Method not found");
    aMap.put(Codes.INVALID_METHOD_PARAMETERS, "Invalid method parameter(s)");
    aMap.put(Codes.INTERNAL_ERROR, "Internal error");
    aMap.put(Codes.CONNECTION_ERROR, "Connection error");
    messageByCode = Collections.unmodifiableMap(aMap);
  }

  public final int code;
  public final String message;
  private final JSONObject data;

  public JsonRpcError() {
    // The table always holds CONNECTION_ERROR, so this yields code -32500 with message "Connection
    // error".
    this(messageByCode.containsKey(Codes.CONNECTION_ERROR)
        ? messageByCode.get(Codes.CONNECTION_ERROR)
        : "");
  }

  private JsonRpcError(String message) {
    this(Codes.CONNECTION_ERROR, message, null);
  }

  private JsonRpcError(int code, String message, @Nullable JsonObjectSource data) {
    this.code = code;
    this.message = message;
    this.data = (data != null) ? data.toJsonObject() : null;
  }

  public static JsonRpcError fromJson(JSONObject json) throws JSONException {

    // A missing or non-integer code throws JSONException, which JsonRpcResponse.parse reports as
    // an invalid request; a missing message gets a placeholder, and data may be absent.
    final int code = json.getInt("code");
    final String message = json.optString("message", "Unknown - no message provided");
    final JSONObject data = json.optJSONObject("data");

    return new JsonRpcError(code, message, new JsonObjectWrapper(data));
  }


  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    JsonRpcError that = (JsonRpcError) o;

    return code == that.code;
  }

  @Override public int hashCode() {
    int result = code;
    result = 31 * result + message.hashCode();
    result = 31 * result + (data != null ? data.hashCode() : 0);
    return result;
  }

  @Override
  public JSONObject toJsonObject() {
    // org.json removes a key put with a null value, so an error without data prints only code and
    // message; on JSONException the trace is printed and null is returned.
    JSONObject output = null;
    try {
      output = new JSONObject()
          .put("code", code)
          .put("message", message)
          .put("data", data);

    } catch (JSONException e) {
      e.printStackTrace();
    }

    return output;
  }

  /**
   * Package-private constants; the negative ones lie in the range JSON-RPC 2.0 reserves for
   * predefined errors, while WAIT_TIMEOUT is positive.
   */
  public static final class Codes {
    final static int WAIT_TIMEOUT = 0x01;
    final static int CONNECTION_ERROR = -32500;
    final static int PARSE_ERROR = -32700;
    final static int INVALID_REQUEST = -32600;
    final static int METHOD_NOT_FOUND = -32601;
    final static int INVALID_METHOD_PARAMETERS = -32602;
    final static int INTERNAL_ERROR = -32603;
  }
}
