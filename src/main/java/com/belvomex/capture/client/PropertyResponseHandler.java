/*
 * Turns a JSON-RPC reply to a property request into a CaptureValue and hands it to the
 * ResponseCallback. The reply's result.property object carries an id, a numeric type and, for most
 * types, a value. The type picks which CaptureValue constructor slot receives the parsed value.
 * The callback receives null for an error reply, a JSON parse failure or an unrecognised type.
 */
package com.belvomex.capture.client;

import com.belvomex.util.ThrowableUtils;
import com.belvomex.capture.CaptureValue;
import com.belvomex.capture.NamedHandle;
import com.belvomex.capture.callback.ResponseCallback;
import com.belvomex.capture.jrpc.JsonRpcError;
import com.belvomex.capture.jrpc.JsonRpcRequest;
import com.belvomex.capture.jrpc.JsonRpcResponse;
import com.belvomex.capture.model.MapValue;
import com.belvomex.capture.model.Symbology;

import java.util.List;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PropertyResponseHandler implements JsonRpcRequest.ResponseHandler {
    private static final Logger LOG = Logger.getLogger(PropertyResponseHandler.class.getName());
    private final ResponseCallback listener;

    PropertyResponseHandler(ResponseCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void onResponse(JsonRpcResponse response) {
        JsonRpcError error = response.error;

        if (error == null) {
            JSONObject result = response.result;
            try {
                // A missing property object or missing id or type key raises JSONException, which
                // the catch below turns into a null result.
                JSONObject propertyObject = result.getJSONObject("property");
                ResponseCallback callBack = listener;
                int propertyId = propertyObject.getInt("id");
                int propertyType = propertyObject.getInt("type");

                CaptureValue property;
                // After id and type, the constructor slots are list, byte, Integer, String,
                // Symbology and MapValue; each case fills exactly one of them.
                switch (propertyType) {
                    // Type 0 carries no value, so only the id is kept.
                    case 0:
                        property = CaptureValue.create(propertyId);
                        break;
                    case 2:
                        // The cast keeps the low eight bits: 300 becomes 44 and 255 becomes -1.
                        byte byteValue = (byte) propertyObject.getInt("value");
                        property = new CaptureValue(propertyId, 2, null, byteValue, null, null, null, null);
                        break;
                    case 3:
                        Integer integerValue = propertyObject.getInt("value");
                        property = new CaptureValue(propertyId, 3, null, null, integerValue, null, null, null);
                        break;
                    case 4:
                        JSONArray jsonArrayValue = propertyObject.getJSONArray("value");
                        List<Integer> parsed = CaptureValue.IntArrayParser.parseIntList(jsonArrayValue);
                        property = new CaptureValue(propertyId, 4, parsed, null, null, null, null, null);
                        break;
                    case 5:
                        String stringValue = propertyObject.getString("value");
                        property = new CaptureValue(propertyId, 5, null, null, null, stringValue, null, null);
                        break;
                    case 6: {
                        // Nine integer fields are read by name, and a missing one throws
                        // JSONException.
                        JSONObject value = propertyObject.getJSONObject("value");
                        MapValue mapValue = new MapValue(
                                value.getInt("major"), value.getInt("middle"), value.getInt("minor"), value.getInt("build"),
                                value.getInt("year"), value.getInt("month"), value.getInt("day"), value.getInt("hour"), value.getInt("minute")
                        );
                        property = new CaptureValue(propertyId, 6, null, null, null, null, null, mapValue);
                    }
                    break;
                    case 7:
                        Symbology symbology = Symbology.fromJson(propertyObject.getJSONObject("value"));
                        property = new CaptureValue(propertyId, 7, null, null, null, null, symbology, null);
                        break;
                    case 8:
                    // UnsupportedOperationException is not a JSONException, so it leaves
                    // onResponse and the callback gets no call.
                    case 9:
                        throw new UnsupportedOperationException("Not supported in Capture");
                    default:
                        // Unrecognised types pass a null property to the callback.
                        property = null;
                }
                callBack.onResult(property);
            } catch (JSONException e) {
                // The stack trace is logged at SEVERE, and the callback then receives null.
                LOG.severe(ThrowableUtils.stackTraceToString(e));
                ResponseCallback callBack = listener;
                NamedHandle parseError = new NamedHandle(123, e.getMessage());
                callBack.onResult(null);
            }
        } else {
            // An error reply skips parsing, and the callback receives null.
            ResponseCallback callBack = listener;
            NamedHandle captureError = new NamedHandle(error);
            callBack.onResult(null);
        }
    }
}
