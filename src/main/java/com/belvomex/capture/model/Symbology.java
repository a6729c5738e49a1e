/*
 * Identifies a barcode or NFC tag type by numeric id and resolves its display name from two
 * tables: array positions for barcode types and keys from 0x100 upward for NFC types. Instances
 * come from forId, with no status, or from fromJson, which reads id and status. The name is
 * derived once in the constructor, and toJsonObject serializes it with id, flags and status.
 */
package com.belvomex.capture.model;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import org.json.JSONObject;

import com.belvomex.json.JsonObjectSource;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class Symbology implements JsonObjectSource {

  // Indexed by id, so order matters: entry 0 is the unspecified type and 47, the last, is Han Xin;
  // inserting a name shifts every later id.
  private static final String[] symbologyNames = new String[] {
      "None Specified",
      "Australia Post",
      "Aztec",
      "Bookland Ean",
      "British Post",
      "Canada Post",
      "Chinese 2of5",
      "Codabar",
      "Codablock A",
      "Codablock F",
      "Code 11",
      "Code 39",
      "Code 39 Extended",
      "Code 39 Trioptic",
      "Code 93",
      "Code 128",
      "Data Matrix",
      "Dutch Post",
      "EAN 8",
      "EAN 13",
      "EAN 128",
      "EAN 128 Irregular",
      "EAN UCC Composite AB",
      "EAN UCC Composite C",
      "GS1 Databar",
      "GS1 Databar Limited",
      "GS1 Databar Expanded",
      "Interleaved 2of5",
      "ISBT 128",
      "Japan Post",
      "Matrix 2of5",
      "Maxicode",
      "MSI",
      "PDF 417",
      "PDF 417 Micro",
      "Planet",
      "Plessey",
      "Postnet",
      "QR Code",
      "Standard 2of5",
      "Telepen",
      "TLC 39",
      "UPC A",
      "UPC E0",
      "UPC E1",
      "USPS Intelligent Mail",
      "Direct Part Marking",
      "Han Xin"
  };

  public final int id;
  public final Integer flags;
  public final String name;
  public final Integer status;

  // NFC ids start at 0x100 (256), past the last array index, so the two ranges do not overlap.
  public static final Map<Integer, String> nfcTypeNames;
  static {
    Map<Integer, String> aMap = new HashMap<>();
    aMap.put(0x100, "ISO 14443 type A (at least level 3)");
    aMap.put(0x101, "ISO 14443 type B (at least level 3)");
    aMap.put(0x102, "Felica");
    aMap.put(0x103, "ISO 15693");
    aMap.put(0x104, "NXP ICODE1");
    aMap.put(0x105, "Inside Secure PicoTag");
    aMap.put(0x106, "Innovision Topaz/Jewel");
    aMap.put(0x107, "Thinfilm NFC Barcode");
    aMap.put(0x108, "ST MicroElectronics SR family");
    aMap.put(0x109, "ASK CTS256B or CTS512B");
    aMap.put(0x10A, "NFC Forum");
    aMap.put(0x10B, "Innovatron Radio Protocol");

    nfcTypeNames = aMap;
  }

  private Symbology(final int id, @Nullable final Integer status) {
    this.id = id;
    // This is the only constructor and it leaves flags null, so toJsonObject never writes a flags
    // key.
    this.flags = null;
    this.name = Symbology.nameOf(id);
    this.status = status;
  }

  public static Symbology forId(final int id) {
    return new Symbology(id, null);
  }

  private static String nameOf(final int id) {
    String name = null;
    try {
      // A negative or too-large id throws ArrayIndexOutOfBoundsException, caught so lookup falls
      // through to the NFC table: id 2 gives Aztec, 0x102 lies past index 47 and gives Felica, and
      // 999 matches neither and gives Unknown.
      name = symbologyNames[id];
    } catch (IndexOutOfBoundsException ignored) {}
    if (name == null) {
      name = nfcTypeNames.get(id);
    }
    return (name != null) ? name : "Unknown";
  }

  public static Symbology fromJson(final JSONObject json) {
    try {
      final int id = json.getInt("id");
      json.optInt("flags");
      // optInt returns 0 when status is absent, so a parsed instance always has a non-null status;
      // a missing id throws through sneakyThrow.
      final int status = json.optInt("status");

      return new Symbology(id, status);
    } catch (Throwable t) {
      return sneakyThrow(t);
    }
  }


  @Override
  public int hashCode() {
    int result = id;
    result = 31 * result + (flags != null ? flags.hashCode() : 0);
    result = 31 * result + name.hashCode();
    result = 31 * result + (status != null ? status.hashCode() : 0);
    return result;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Symbology that = (Symbology) o;

    if (id != that.id) return false;
    if (flags != null ? !flags.equals(that.flags) : that.flags != null) return false;
    if (!name.equals(that.name)) return false;
    // Status 0 and null differ, so forId(2) does not equal the instance parsed from an object
    // holding only id 2.
    return status != null ? status.equals(that.status) : that.status == null;
  }

  @Override
  public JSONObject toJsonObject() {
    try {
      final JSONObject obj = new JSONObject();
      obj.put("id", id);
      obj.put("flags", flags);
      obj.put("name", name);
      // A null status is dropped by org.json, so forId instances print without it.
      obj.put("status", status);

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
