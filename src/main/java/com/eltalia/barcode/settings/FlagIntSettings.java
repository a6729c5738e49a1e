/*
 * Holds two enable flags and one integer length as a Parcelable. The no-argument constructor sets
 * defaults, and writeToParcel writes the two enums and then the int. readFromParcel, used by the
 * Parcel constructor and CREATOR, restores the fields in that identical order.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;

/**
 * Generic on/off flag and single integer settings
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class FlagIntSettings implements Parcelable {
    // Defaults are the first flag on, the second flag off and a length of 1.
    public FlagIntSettings() {
        enabled = Enable_State.TRUE;
        secondEnabled = Enable_State.FALSE;
        length = 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(enabled);
        dest.writeSerializable(secondEnabled);
        dest.writeInt(length);
    }

    public FlagIntSettings(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<FlagIntSettings> CREATOR = new Creator<FlagIntSettings>() {
        @Override
        public FlagIntSettings createFromParcel(Parcel parcel) {
            return new FlagIntSettings(parcel);
        }

        @Override
        public FlagIntSettings[] newArray(int size) {
            return new FlagIntSettings[size];
        }
    };

    /**
     * Whether symbology is enabled
     */
    public Enable_State enabled;

    /**
     * Generic flag enabled
     */
    public Enable_State secondEnabled;

    /**
     * Length setting
     */
    public int length;

    // Mirrors writeToParcel. Swapping the two enum reads would exchange the flags without any
    // error, because both have the Enable_State type.
    public void readFromParcel(Parcel in) {
        enabled = (Enable_State)in.readSerializable();
        secondEnabled = (Enable_State)in.readSerializable();
        length = in.readInt();
    }
}
