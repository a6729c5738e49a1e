/*
 * Holds an enabled flag, a second flag and three strings (prefix, suffix and terminator) as a
 * Parcelable. The no-argument constructor sets defaults. writeToParcel interleaves the values as
 * enum, string, enum, string, string, and readFromParcel, used by the Parcel constructor and
 * CREATOR, reads them back in that same interleaved order.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;

/**
 * Generic settings with string and on/off flag settings
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class StringFlagSettings implements Parcelable {
    // Defaults are enabled, the flag off and all three strings empty.
    public StringFlagSettings() {
        enabled = Enable_State.TRUE;
        prefix = "";
        flagEnabled = Enable_State.FALSE;
        suffix = "";
        terminator = "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(enabled);
        // The prefix goes between the two enums. The suffix and terminator follow the second enum,
        // so both strings share a type and would swap silently if they were read in the wrong
        // order.
        dest.writeString(prefix);
        dest.writeSerializable(flagEnabled);
        dest.writeString(suffix);
        dest.writeString(terminator);
    }

    public StringFlagSettings(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<StringFlagSettings> CREATOR = new Creator<StringFlagSettings>() {
        @Override
        public StringFlagSettings createFromParcel(Parcel parcel) {
            return new StringFlagSettings(parcel);
        }

        @Override
        public StringFlagSettings[] newArray(int size) {
            return new StringFlagSettings[size];
        }
    };

    /**
     * Whether symbology is enabled
     */
    public Enable_State enabled;

    /**
     * Prefix string
     */
    public String prefix;

    // This second flag is written between prefix and suffix, and the no-argument constructor
    // starts it as FALSE.
    public Enable_State flagEnabled;

    /**
     * Suffix string
     */
    public String suffix;

    /**
     * Terminator string
     */
    public String terminator;

    // Reads by position in the same interleaved order as writeToParcel.
    public void readFromParcel(Parcel in) {
        enabled = (Enable_State)in.readSerializable();
        prefix = in.readString();
        flagEnabled = (Enable_State)in.readSerializable();
        suffix = in.readString();
        terminator = in.readString();
    }
}
