/*
 * Holds one decoded read: its Symbology plus the raw bytes, parsed from a JSONObject whose data
 * array lists byte values and whose id selects the symbology. toJsonObject writes id, name and the
 * bytes back, and dataAsText decodes the bytes as UTF-8.
 */
package com.belvomex.capture.model;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.belvomex.json.JsonObjectSource;

public final class SymbologyData implements JsonObjectSource {
  private static final Logger logger = Logger.getLogger(SymbologyData.class.getName());

  public final Symbology symbology;
  public final byte[] data;

  private SymbologyData(@SuppressWarnings("SameParameterValue") Symbology symbology, byte[] data) {
    this.symbology = symbology;
    this.data = data;
  }

  @SuppressWarnings("unused")
  public static SymbologyData fromJson(final JSONObject json) {
    try {
      final JSONArray expectedData = json.getJSONArray("data");
      // The array is sized from the JSON array up front, so skipped entries leave gaps rather than
      // shortening it.
      final byte[] bytes = new byte[expectedData.length()];

      for (int i = 0; i < expectedData.length(); i++) {
        try {
          // Each value keeps only its low 8 bits: 65 stays 65, 200 becomes -56 and 0x141 becomes
          // 0x41.
          bytes[i] = Integer.valueOf(expectedData.getInt(i)).byteValue();
        } catch (JSONException e) {
          // An entry that is not an integer is logged and left as 0.
          logger.warning("Skipping byte: " + e.getMessage());
        }
      }
      final int typeOfBarcode = json.getInt("id");

      // forId gives a symbology with null status, so only the id decides it here.
      return new SymbologyData(Symbology.forId(typeOfBarcode), bytes);
    } catch (Throwable t) {
      return sneakyThrow(t);
    }
  }

  @Override
  public JSONObject toJsonObject() {
    try {
      final JSONObject obj = new JSONObject();
      obj.put("id", symbology.id);
      obj.put("name", symbology.name);
      final Byte[] boxedBytes = new Byte[data.length];
      for (int i = 0; i < data.length; i++) {
        boxedBytes[i] = data[i];
      }
      // Bytes are boxed for the JSONArray and written signed, so a value read as 200 is written
      // back as -56.
      obj.put("data", new JSONArray(Arrays.asList(boxedBytes)));

      return obj;
    } catch (Throwable t) {
      return sneakyThrow(t);
    }
  }

  @Override
  public int hashCode() {
    int result = symbology.hashCode();
    result = 31 * result + Arrays.hashCode(data);
    return result;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    SymbologyData that = (SymbologyData) o;

    if (!symbology.equals(that.symbology)) return false;
    // Data compares by content, not by array identity.
    return Arrays.equals(data, that.data);
  }

  public String dataAsText() {
    Charset utf8 = Charset.forName("UTF-8");
    // Malformed UTF-8 sequences become replacement characters instead of raising an error.
    return new String(data, utf8);
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable, R> R sneakyThrow(Throwable t) throws T {
    throw (T) t;
  }
}
