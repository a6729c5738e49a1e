/*
 * Holds MSI settings and moves them through a Parcel in one fixed order shared by writeToParcel
 * and readFromParcel. The settings are an enable flag, a minimum and maximum length, a digit
 * option, a checkTransmit flag and a digit algorithm. Defaults come from the no-argument
 * constructor; CREATOR rebuilds instances through the Parcel constructor.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.DigitAlgorithm;
import com.eltalia.barcode.decoder.Enable_State;
import com.eltalia.barcode.decoder.MsiDigitOption;

public final class MsiSettingsParcel implements Parcelable {

    /**
     * Defaults: enabled, lengths 4 to 55, OneDigit, checkTransmit FALSE and DoubleModulo_10.
     * Nothing here enforces minLength <= maxLength, so a min of 60 and a max of 4 would pass
     * through unchanged.
     */
    public MsiSettingsParcel() {
        enabled = Enable_State.TRUE;
        minLength = 4;
        maxLength = 55;
        digitOption = MsiDigitOption.OneDigit;
        checkTransmit = Enable_State.FALSE;
        algorithm = DigitAlgorithm.DoubleModulo_10;
    }

    public MsiSettingsParcel(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<MsiSettingsParcel> CREATOR = new Parcelable.Creator() {

        @Override
        public MsiSettingsParcel createFromParcel(Parcel in) {
            return new MsiSettingsParcel(in);
        }

        @Override
        public MsiSettingsParcel[] newArray(int size) {
            return new MsiSettingsParcel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeSerializable(this.enabled);
        // The two lengths sit between Serializable values as plain ints; readFromParcel reads them
        // with readInt at the same two positions.
        out.writeInt(this.minLength);
        out.writeInt(this.maxLength);
        out.writeSerializable(this.digitOption);
        out.writeSerializable(this.checkTransmit);
        out.writeSerializable(this.algorithm);
    }

    public Enable_State enabled;
    public int minLength;
    public int maxLength;
    public MsiDigitOption digitOption;
    public Enable_State checkTransmit;
    public DigitAlgorithm algorithm;

    public final void readFromParcel(Parcel in) {
        this.enabled = ((Enable_State) in.readSerializable());
        // minLength is read before maxLength, matching the write order; swapping them would
        // silently invert the range.
        this.minLength = in.readInt();
        this.maxLength = in.readInt();
        this.digitOption = ((MsiDigitOption) in.readSerializable());
        this.checkTransmit = ((Enable_State) in.readSerializable());
        this.algorithm = ((DigitAlgorithm) in.readSerializable());
    }
}
