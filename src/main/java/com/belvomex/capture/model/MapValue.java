/*
 * Holds a version as four numbers plus a build time split into year, month, day, hour and minute,
 * all plain ints with no range checks. toJsonObject writes all nine under their field names, while
 * toString shows only the four version numbers.
 */
package com.belvomex.capture.model;

import com.belvomex.json.JsonObjectSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A version property: version numbers and build date of a device or the service.
 */
public final class MapValue implements JsonObjectSource {
    public final int major;
    public final int middle;
    public final int minor;
    public final int build;
    public final int year;
    public final int month;
    public final int day;
    public final int hour;
    public final int minute;

    public MapValue(int major, int middle, int minor, int build,
            int year, int month, int day, int hour, int minute) {
        this.major = major;
        this.middle = middle;
        this.minor = minor;
        this.build = build;
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject obj = new JSONObject();
        try {
            // put returns the same object, so the calls chain, and each key is written once.
            obj.put("major", major).put("middle", middle).put("minor", minor).put("build", build)
                    .put("year", year).put("month", month).put("day", day)
                    .put("hour", hour).put("minute", minute);
        } catch (JSONException ignored) {
            // ints cannot fail
        }
        return obj;
    }

    @Override
    public String toString() {
        return major + "." + middle + "." + minor + "." + build;
    }
}
