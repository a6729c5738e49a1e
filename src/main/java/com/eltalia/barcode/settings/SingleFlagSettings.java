/*
 * Wraps a single enabled state, on by default, as a Parcelable whose parcel holds just that one
 * serialized enum.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;

/**
 * Generic class representing simple setting
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class SingleFlagSettings implements Parcelable {
    // This is the only field that is serialized. The no-argument constructor sets it to TRUE, and
    // readFromParcel replaces it with the value stored in the parcel.
    public Enable_State enabled;

    public SingleFlagSettings() {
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

    public SingleFlagSettings(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<SingleFlagSettings> CREATOR = new Creator<SingleFlagSettings>() {
        @Override
        public SingleFlagSettings createFromParcel(Parcel parcel) {
            return new SingleFlagSettings(parcel);
        }

        @Override
        public SingleFlagSettings[] newArray(int size) {
            return new SingleFlagSettings[size];
        }
    };

    public void readFromParcel(Parcel in) {
        enabled = (Enable_State)in.readSerializable();
    }
}
