/*
 * Converts incoming response text into objects and outgoing requests into text.
 */
package com.belvomex.capture.jrpc;

public interface JsonRpcCodec {
  JsonRpcResponse parse(String rawContent);
  String serialize(JsonRpcRequest jsonRpcRequest);
}
