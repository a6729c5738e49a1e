/*
 * Holds an enabled flag and a minimum/maximum length pair that can be carried through an Android
 * Parcel. The no-argument constructor sets the defaults. writeToParcel writes the enum and then
 * min and max, and readFromParcel, reached through the Parcel constructor and CREATOR, reads them
 * back in the same order.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;

/**
 * Integer pairs settings
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class IntPairSettings implements Parcelable {
    // The default length window is 4 to 55.
    public IntPairSettings() {
        enabled = Enable_State.TRUE;
        minLength = 4;
        maxLength = 55;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(enabled);
        dest.writeInt(minLength);
        dest.writeInt(maxLength);
    }

    public IntPairSettings(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<IntPairSettings> CREATOR = new Creator<IntPairSettings>() {
        @Override
        public IntPairSettings createFromParcel(Parcel parcel) {
            return new IntPairSettings(parcel);
        }

        @Override
        public IntPairSettings[] newArray(int size) {
            return new IntPairSettings[size];
        }
    };

    /**
     * Whether symbology is enabled
     */
    public Enable_State enabled;

    /**
     * Minimum barcode length that is accepted by scanner
     */
    public int minLength;

    /**
     * Maximum barcode length that is accepted by scanner
     */
    public int maxLength;

    // Both ints have the same type, so reading them out of order would silently swap the range,
    // for example 4..55 becoming 55..4.
    public void readFromParcel(Parcel in) {
        enabled = (Enable_State)in.readSerializable();
        minLength = in.readInt();
        maxLength = in.readInt();
    }
}
