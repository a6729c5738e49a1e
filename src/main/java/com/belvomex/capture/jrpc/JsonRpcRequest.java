/*
 * Builds outgoing JSON-RPC calls: RequestBuilder collects an id, a method and one kind of params,
 * build turns the params sources into org.json values, and toJson writes the resulting immutable
 * request as text for the codec. Equality and hashing compare params by their printed form.
 */
package com.belvomex.capture.jrpc;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.belvomex.json.JsonArraySource;
import com.belvomex.json.JsonObjectSource;

public final class JsonRpcRequest {
  private final Object id;
  private final String jsonRpcVersion;
  private final String method;
  private final JSONArray paramsArray;
  private final JSONObject paramsObject;

  private JsonRpcRequest(String jsonRpcVersion, Object id, String method,
      @Nullable JSONArray paramsArray,
      @Nullable JSONObject paramsObject) {
    this.id = id;
    this.jsonRpcVersion = jsonRpcVersion;
    this.method = method;
    // Params are positional or named, never both: a supplied array wins and the object is dropped.
    if (paramsArray != null) {
      this.paramsArray = paramsArray;
      this.paramsObject = null;
    } else {
      this.paramsArray = null;
      this.paramsObject = paramsObject;
    }
  }


  public interface ResponseHandler {
    void onResponse(JsonRpcResponse response);
  }

  public static final class RequestBuilder {
    private String jsonRpcVersion = "2.0";
    public Object id;
    public String method;

    private JsonArraySource paramsArray;
    private JsonObjectSource paramsObject;

    public RequestBuilder setId(int uuid) {
      this.id = uuid;
      return this;
    }

    @SuppressWarnings("UnusedReturnValue")
    public RequestBuilder setParamsObject(JsonObjectSource paramsObject) {
      // Clearing the array keeps the builder holding one kind of params, matching the
      // constructor's rule.
      this.paramsArray = null;
      this.paramsObject = paramsObject;
      return this;
    }

    public JsonRpcRequest build() {
      // When neither params source is set, both stay null and toJson leaves params out.
      final JSONArray params = (paramsArray != null) ? paramsArray.toJsonArray() : null;
      final JSONObject objParams = (paramsObject != null) ? paramsObject.toJsonObject() : null;

      final JsonRpcRequest request =
          new JsonRpcRequest(jsonRpcVersion, id, method, params, objParams);

      return request;
    }

  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    JsonRpcRequest that = (JsonRpcRequest) o;

    // Requires non-null id, version and method, as does hashCode; setId stores an Integer, which
    // equals only another Integer with the same value.
    if (!id.equals(that.id)) return false;
    if (!jsonRpcVersion.equals(that.jsonRpcVersion)) return false;
    if (!method.equals(that.method)) return false;
    // Params match when their printed JSON text is identical.
    if (paramsArray != null
        ? that.paramsArray == null || !paramsArray.toString().equals(that.paramsArray.toString())
        : that.paramsArray != null)
      return false;
    return paramsObject != null
        ? that.paramsObject != null && paramsObject.toString().equals(that.paramsObject.toString())
        : that.paramsObject == null;
  }

  @Override public int hashCode() {
    int result = id.hashCode();
    result = 31 * result + jsonRpcVersion.hashCode();
    result = 31 * result + method.hashCode();
    result = 31 * result + (paramsArray != null ? paramsArray.toString().hashCode() : 0);
    result = 31 * result + (paramsObject != null ? paramsObject.toString().hashCode() : 0);
    return result;
  }

  public String toJson() {
    final boolean paramsListPresent = paramsArray != null;
    // org.json drops keys put with null values, so absent params, or an unset id, are omitted: id
    // 7, method ping and no params print as an object with only id, jsonrpc and method. On
    // JSONException the trace is printed and null is returned.
    final Object rawParamsField = paramsListPresent ? paramsArray : paramsObject;

    try {
      final String jsonText = new JSONObject()
          .put("id", id)
          .put("jsonrpc", jsonRpcVersion)
          .put("method", method)
          .put("params", rawParamsField)
          .toString();

      return jsonText;

    } catch (JSONException e) {
      e.printStackTrace();
    }
    return null;
  }
}
