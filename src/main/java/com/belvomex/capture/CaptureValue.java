/*
 * Holds one device property as an id, a type code and nullable value slots, and writes it as a
 * JSON object with id, type and, for types 2 to 7, a value taken from the one slot that type
 * selects. create builds an empty type-0 property, and toString prints the same JSON.
 * IntArrayParser turns a JSON array back into an integer list, the reverse of the type-4 output.
 */
package com.belvomex.capture;

import com.belvomex.capture.model.MapValue;
import com.belvomex.capture.model.Symbology;
import com.belvomex.json.JsonObjectSource;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A device property: its id, its type and the value slot that type uses (0 none, 2 byte, 3 int,
 * 4 int array, 5 string, 6 version, 7 symbology). Sent with getproperty and read back from it.
 */
public final class CaptureValue implements JsonObjectSource {
    public final int id;
    public final int type;
    @Nullable public final List<Integer> arrayValue;
    @Nullable public final Byte byteValue;
    @Nullable public final Integer intValue;
    @Nullable public final String stringValue;
    @Nullable public final Symbology symbologyValue;
    @Nullable public final MapValue versionValue;

    public CaptureValue(int id, int type, @Nullable List<Integer> arrayValue, @Nullable Byte byteValue,
            @Nullable Integer intValue, @Nullable String stringValue, @Nullable Symbology symbologyValue,
            @Nullable MapValue versionValue) {
        this.id = id;
        this.type = type;
        this.arrayValue = arrayValue;
        this.byteValue = byteValue;
        this.intValue = intValue;
        this.stringValue = stringValue;
        this.symbologyValue = symbologyValue;
        this.versionValue = versionValue;
    }

    /** A property with no value (type 0), as used to ask for a property's current value. */
    public static CaptureValue create(int id) {
        // Passing null for every slot means toJsonObject writes only id and type.
        return new CaptureValue(id, 0, null, null, null, null, null, null);
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", id);
            obj.put("type", type);
            // Only the slot matching type is written; other slots are ignored even when set.
            switch (type) {
                case 2:
                    // A byte is widened with its sign, so a stored (byte) 0xFF is sent as -1. A
                    // null slot passed to JSONObject.put removes the key, so "value" is left out
                    // rather than written as null.
                    obj.put("value", byteValue == null ? null : byteValue.intValue());
                    break;
                case 3:
                    obj.put("value", intValue);
                    break;
                case 4:
                    obj.put("value", arrayValue == null ? null : new JSONArray(arrayValue));
                    break;
                case 5:
                    obj.put("value", stringValue);
                    break;
                case 6:
                    obj.put("value", versionValue == null ? null : versionValue.toJsonObject());
                    break;
                case 7:
                    obj.put("value", symbologyValue == null ? null : symbologyValue.toJsonObject());
                    break;
                // Types 0, 1 and any unknown code get no "value" key at all.
                default:
                    break;
            }
        } catch (JSONException ignored) {
            // ints, strings and JSON values cannot fail
        }
        return obj;
    }

    @Override
    public String toString() {
        // The text is the JSON form, so it changes whenever toJsonObject does.
        return toJsonObject().toString();
    }

    public static final class IntArrayParser {
        private IntArrayParser() {
        }

        /**
         * Reads each element with getInt, so a non-numeric element throws JSONException and no
         * partial list is returned. An empty array gives an empty list.
         */
        public static List<Integer> parseIntList(JSONArray array) throws JSONException {
            List<Integer> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getInt(i));
            }
            return list;
        }
    }
}
