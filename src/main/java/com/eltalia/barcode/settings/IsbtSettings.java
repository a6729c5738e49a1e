/*
 * Holds ISBT options, which are an enabled flag, a concatenation mode and a maximum count, as a
 * Parcelable. The no-argument constructor supplies defaults. writeToParcel writes the two enums
 * and then the int, and readFromParcel, used by the Parcel constructor and CREATOR, reads them
 * back in the same order.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;
import com.eltalia.barcode.decoder.ISBTConcatenationType;

/**
 * ISBT settings
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class IsbtSettings implements Parcelable {
    // Defaults are enabled, Auto concatenation and a maximum count of 10.
    public IsbtSettings() {
        enabled = Enable_State.TRUE;
        concatenationType = ISBTConcatenationType.Auto;
        maxCount = 10;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(enabled);
        dest.writeSerializable(concatenationType);
        // Writing the int last means readInt must come after the two readSerializable calls in
        // readFromParcel.
        dest.writeInt(maxCount);
    }

    public IsbtSettings(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<IsbtSettings> CREATOR = new Creator<IsbtSettings>() {
        @Override
        public IsbtSettings createFromParcel(Parcel parcel) {
            return new IsbtSettings(parcel);
        }

        @Override
        public IsbtSettings[] newArray(int size) {
            return new IsbtSettings[size];
        }
    };

    /**
     * Whether symbology is enabled
     */
    public Enable_State enabled;

    /**
     * ISBT concatenation mode
     */
    public ISBTConcatenationType concatenationType;

    /**
     * The max number of ISBT code can be concatenated
     */
    public int maxCount;

    // Restores the fields by position. The Parcel constructor depends on this method alone and
    // gets no defaults.
    public void readFromParcel(Parcel in) {
        enabled = (Enable_State)in.readSerializable();
        concatenationType = (ISBTConcatenationType)in.readSerializable();
        maxCount = in.readInt();
    }
}
