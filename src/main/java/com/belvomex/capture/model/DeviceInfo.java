/*
 * Immutable description of a device with a numeric type, guid and name, read from and written to a
 * JSONObject with the same three keys. Failures in either direction escape unchanged through
 * sneakyThrow, so a missing key surfaces as an undeclared JSONException. EMPTY serves as a
 * placeholder with type 0 and empty strings.
 */
package com.belvomex.capture.model;

import org.json.JSONObject;

import com.belvomex.json.JsonObjectSource;

public final class DeviceInfo implements JsonObjectSource {
  private DeviceInfo(final int type, final String guid, final String name) {
    this.type = type;
    this.guid = guid;
    this.name = name;
  }

  public static DeviceInfo fromJson(JSONObject json) {
    try {
      return new DeviceInfo(
          json.getInt("type"),
          json.getString("guid"),
          json.getString("name")
      );
    } catch (Throwable t) {
      // The erased cast inside sneakyThrow lets the checked exception leave without a throws
      // clause, and its generic return type satisfies the compiler here.
      return sneakyThrow(t);
    }
  }

  public final int type;
  public final String guid;
  public final String name;

  public static final DeviceInfo EMPTY = new DeviceInfo(
      0,
      "",
      ""
  );


  @Override
  public int hashCode() {
    int result = type;
    result = 31 * result + guid.hashCode();
    result = 31 * result + name.hashCode();
    return result;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    DeviceInfo that = (DeviceInfo) o;

    if (type != that.type) return false;
    if (!guid.equals(that.guid)) return false;
    return name.equals(that.name);
  }

  @Override
  public JSONObject toJsonObject() {
    try {
      final JSONObject obj = new JSONObject();
      obj.put("name", name);
      obj.put("guid", guid);
      obj.put("type", type);
      return obj;

    } catch (Throwable t) {
      return sneakyThrow(t);
    }
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable, R> R sneakyThrow(Throwable t) throws T {
    throw (T) t;
  }
}
