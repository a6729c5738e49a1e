/*
 * Implements the codec by delegating parsing to JsonRpcResponse.parse and serialization to
 * JsonRpcRequest.toJson, with no state of its own.
 */
package com.belvomex.capture.jrpc;

public final class DefaultJsonRpcCodec implements JsonRpcCodec {

  public DefaultJsonRpcCodec() {
  }

  @Override
  public JsonRpcResponse parse(String rawContent) {
    return JsonRpcResponse.parse(rawContent);
  }

  @Override
  public String serialize(JsonRpcRequest jsonRpcRequest) {
    return jsonRpcRequest.toJson();
  }

}
