/*
 * Wraps a single enabled state, on by default, as a Parcelable that writes and reads that one
 * serialized enum.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;

/**
 * Generic flag setting with no extra parameters
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class EnableFlagSettings implements Parcelable {
    public EnableFlagSettings() {
        enabled = Enable_State.TRUE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(enabled);
    }

    public EnableFlagSettings(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<EnableFlagSettings> CREATOR = new Creator<EnableFlagSettings>() {
        @Override
        public EnableFlagSettings createFromParcel(Parcel parcel) {
            return new EnableFlagSettings(parcel);
        }

        @Override
        public EnableFlagSettings[] newArray(int size) {
            return new EnableFlagSettings[size];
        }
    };

    // This is the only field written to and read from the parcel. The no-argument constructor sets
    // it to TRUE, while the Parcel constructor takes it from the parcel instead.
    public Enable_State enabled;

    public void readFromParcel(Parcel in) {
        enabled = (Enable_State)in.readSerializable();
    }
}
