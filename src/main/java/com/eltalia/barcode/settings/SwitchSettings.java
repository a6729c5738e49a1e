/*
 * Wraps a single enabled flag as a Parcelable. The no-argument constructor turns it on,
 * writeToParcel writes it as a serialized enum, and readFromParcel restores it through the Parcel
 * constructor and CREATOR.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;

/**
 * Switch decoder settings
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class SwitchSettings implements Parcelable {
    public SwitchSettings() {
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

    // The parcel alone supplies the flag, because the no-argument constructor is not run.
    public SwitchSettings(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<SwitchSettings> CREATOR = new Creator<SwitchSettings>() {
        @Override
        public SwitchSettings createFromParcel(Parcel parcel) {
            return new SwitchSettings(parcel);
        }

        @Override
        public SwitchSettings[] newArray(int size) {
            return new SwitchSettings[size];
        }
    };

    /**
     * Whether symbology is enabled
     */
    public Enable_State enabled;

    // Reads the one value that writeToParcel wrote.
    public void readFromParcel(Parcel in) {
        enabled = (Enable_State)in.readSerializable();
    }
}
