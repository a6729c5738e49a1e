/*
 * Holds check-digit and length-range options for one symbology and moves them through an Android
 * Parcel. The no-argument constructor sets defaults. writeToParcel writes an enum, two ints and
 * two enums, and readFromParcel, reached through the Parcel constructor and CREATOR, reads them
 * back in the same positional order. The two methods must stay in step field for field.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;
import com.eltalia.barcode.decoder.NumberOfCheck;

/**
 * Check digits settings
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class CheckDigitSettings implements Parcelable {
    // By default, lengths 4 through 55 are accepted, the check count is None and check handling is
    // off.
    public CheckDigitSettings() {
        enabled = Enable_State.TRUE;
        minLength = 4;
        maxLength = 55;
        checkCount = NumberOfCheck.None;
        checkEnabled = Enable_State.FALSE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(enabled);
        // minLength is written before maxLength and read back the same way. Swapping only one side
        // raises no error but silently turns a range of 4..55 into 55..4.
        dest.writeInt(minLength);
        dest.writeInt(maxLength);
        dest.writeSerializable(checkCount);
        dest.writeSerializable(checkEnabled);
    }

    // Skips the default values, because readFromParcel overwrites every field straight from the
    // parcel.
    public CheckDigitSettings(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<CheckDigitSettings> CREATOR = new Creator<CheckDigitSettings>() {
        @Override
        public CheckDigitSettings createFromParcel(Parcel parcel) {
            return new CheckDigitSettings(parcel);
        }

        @Override
        public CheckDigitSettings[] newArray(int size) {
            return new CheckDigitSettings[size];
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

    /**
     * Number of check digit
     */
    public NumberOfCheck checkCount;

    /**
     * Whether check digit handling is enabled
     */
    public Enable_State checkEnabled;

    // Has to match the write order exactly, and it can also be called on an existing instance to
    // overwrite it in place.
    public void readFromParcel(Parcel in) {
        enabled = (Enable_State)in.readSerializable();
        minLength = in.readInt();
        maxLength = in.readInt();
        checkCount = (NumberOfCheck)in.readSerializable();
        checkEnabled = (Enable_State)in.readSerializable();
    }
}
