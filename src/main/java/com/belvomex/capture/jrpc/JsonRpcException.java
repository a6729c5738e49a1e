/*
 * Unchecked failure carrying a JSON-RPC error code; one factory tags malformed text as a parse
 * error, the other tags well-formed text that lacks required members as an invalid request.
 */
package com.belvomex.capture.jrpc;

import javax.annotation.Nullable;

public final class JsonRpcException extends RuntimeException {

  public final int code;

  private JsonRpcException(int code, String message, @Nullable final Throwable cause) {
    super(message, cause);
    this.code = code;
  }

  public static JsonRpcException parseError(Throwable cause) {
    return new JsonRpcException(JsonRpcError.Codes.PARSE_ERROR, "Parse error", cause);
  }

  public static JsonRpcException invalidRequest(Throwable cause) {
    return new JsonRpcException(JsonRpcError.Codes.INVALID_REQUEST, "Invalid request", cause);
  }

}
