/*
 * Holds an enabled flag, a prefix string and an integer length as a Parcelable. The no-argument
 * constructor sets the defaults. writeToParcel writes the enum, then the string, then the int, and
 * readFromParcel, reached through the Parcel constructor and CREATOR, consumes them in that exact
 * order.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;

/**
 * Generic string and single integer settings
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class StringIntSettings implements Parcelable {
    // Defaults are enabled, an empty prefix and a length of 1.
    public StringIntSettings() {
        enabled = Enable_State.TRUE;
        prefix = "";
        length = 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(enabled);
        dest.writeString(prefix);
        dest.writeInt(length);
    }

    public StringIntSettings(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<StringIntSettings> CREATOR = new Creator<StringIntSettings>() {
        @Override
        public StringIntSettings createFromParcel(Parcel parcel) {
            return new StringIntSettings(parcel);
        }

        @Override
        public StringIntSettings[] newArray(int size) {
            return new StringIntSettings[size];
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

    /**
     * Length
     */
    public int length;

    // Mirrors writeToParcel field for field. The Parcel constructor calls only this method, so no
    // defaults apply.
    public void readFromParcel(Parcel in) {
        enabled = (Enable_State)in.readSerializable();
        prefix = in.readString();
        length = in.readInt();
    }
}
