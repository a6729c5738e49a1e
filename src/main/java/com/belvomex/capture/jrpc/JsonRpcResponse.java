/*
 * Parses incoming JSON-RPC replies: parse reads raw text into a JSONObject, fills a
 * ResponseBuilder with version, id and either an error or a result, and build creates the
 * response. Failures surface as JsonRpcException, a parse error when the text is not a JSON object
 * and an invalid request when required members are wrong. toJson writes a response back out, and
 * equality compares results by their printed text.
 */
package com.belvomex.capture.jrpc;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import com.belvomex.adapter.JsonObjectWrapper;
import com.belvomex.json.JsonObjectSource;

public final class JsonRpcResponse {
  private String jsonRpcVersion;
  public Object id;
  public JsonRpcError error;
  public JSONObject result;

  private JsonRpcResponse(String jsonRpcVersion,
                          Object id,
                          @Nullable JsonRpcError error,
                          @Nullable JSONObject result
  ) {
    this.jsonRpcVersion = jsonRpcVersion;
    this.id = id;
    this.error = error;
    this.result = result;
  }

  public static JsonRpcResponse parse(final String rawContent) {
    JSONObject rawDataAsJson = null;
    try {
      // Text that is not a JSON object, such as an empty string or a bare array, fails here.
      rawDataAsJson = new JSONObject(rawContent);
    } catch (JSONException parseExpn) {
      throw JsonRpcException.parseError(parseExpn);
    }

    final JsonRpcResponse.ResponseBuilder resultBuilder = new ResponseBuilder();

    try {
      // jsonrpc is the only required member; without it the reply is rejected as an invalid
      // request.
      final String rpcVersion = rawDataAsJson.getString("jsonrpc");
      // An absent id gives null; otherwise the JSON value is kept with its own type.
      final Object id = rawDataAsJson.opt("id");
      final JSONObject error = rawDataAsJson.optJSONObject("error");
      // optJSONObject returns null for an absent member or one that is not an object, so a numeric
      // or array result arrives as null.
      final JSONObject result = rawDataAsJson.optJSONObject("result");

      resultBuilder.jsonRpcVersion = rpcVersion;
      resultBuilder.id = id;

      // An error member takes precedence, and any result beside it is ignored.
      if (error != null) {
        resultBuilder.setError(JsonRpcError.fromJson(error));
      } else {
        resultBuilder.result = new JsonObjectWrapper(result);
        resultBuilder.error = null;
      }
    } catch (JSONException invalidJsonRpcPacket) {
      throw JsonRpcException.invalidRequest(invalidJsonRpcPacket);
    }

    return resultBuilder.build();
  }


  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    JsonRpcResponse that = (JsonRpcResponse) o;

    if (!jsonRpcVersion.equals(that.jsonRpcVersion)) return false;
    // Errors match through JsonRpcError.equals, which compares codes only.
    if (error != null ? !error.equals(that.error) : that.error != null) return false;
    if (id != null ? !id.equals(that.id) : that.id != null) return false;
    return result != null
        ? that.result != null && result.toString().equals(that.result.toString())
        : that.result == null;
  }

  @Override public int hashCode() {
    int result = jsonRpcVersion.hashCode();
    result = 31 * result + (error != null ? error.hashCode() : 0);
    result = 31 * result + (id != null ? id.hashCode() : 0);
    result = 31 * result + (this.result != null ? this.result.toString().hashCode() : 0);
    return result;
  }

  public String toJson() {
    String jsonText = null;

      try {
          // A null id or result is dropped by org.json, so an error reply prints without a result
          // key.
          JSONObject responseJsonObject = new JSONObject()
              .put("jsonrpc", jsonRpcVersion)
              .put("id", id)
              .put("result", result);

          if (error != null) {
            responseJsonObject = responseJsonObject.put("error", error.toJsonObject());
          }
          jsonText = responseJsonObject.toString();
      } catch (JSONException e) {
          e.printStackTrace();
      }

      return jsonText;
  }

  public static final class ResponseBuilder {
    private String jsonRpcVersion = "2.0";
    Object id;

    JsonRpcError error;
    JsonObjectSource result;

    public ResponseBuilder setError(final JsonRpcError error) {
      this.error = error;
      // Clearing result keeps error and result from both appearing in a built response.
      this.result = null;
      return this;
    }

    public JsonRpcResponse build() {
      final JSONObject jsonResult = (result != null)
          ? result.toJsonObject()
          : null;

      return new JsonRpcResponse(jsonRpcVersion, id, error, jsonResult);
    }
  }
}
