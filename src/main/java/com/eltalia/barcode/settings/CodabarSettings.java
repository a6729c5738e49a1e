/*
 * Holds Codabar decoding options as public fields and serializes them for Android Parcel
 * transport. The no-argument constructor sets defaults. writeToParcel writes eight values in a
 * fixed sequence of an enum, two ints, three Enable_State flags and two more enums. The Parcel
 * constructor and CREATOR delegate to readFromParcel, which reads the same sequence back, so any
 * field added or moved must change both methods together.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.CodabarDigitAlgorithm;
import com.eltalia.barcode.decoder.Enable_State;
import com.eltalia.barcode.decoder.NOTISEditingType;

/**
 * Codabar settings
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class CodabarSettings implements Parcelable {
    // Defaults accept lengths 4 to 55, with check, start/stop handling and the digit algorithm
    // off, concatenation on and no NOTIS editing.
    public CodabarSettings() {
        enabled = Enable_State.TRUE;
        minLength = 4;
        maxLength = 55;
        checkEnabled = Enable_State.FALSE;
        startStopEnabled = Enable_State.FALSE;
        concatenationEnabled = Enable_State.TRUE;
        digitAlgorithm = CodabarDigitAlgorithm.None;
        editingType = NOTISEditingType.None;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(enabled);
        // These ints are written in the order min then max. Reading them in the other order would
        // invert the range without raising any error.
        dest.writeInt(minLength);
        dest.writeInt(maxLength);
        dest.writeSerializable(checkEnabled);
        dest.writeSerializable(startStopEnabled);
        dest.writeSerializable(concatenationEnabled);
        dest.writeSerializable(digitAlgorithm);
        dest.writeSerializable(editingType);
    }

    // Builds an instance purely from the parcel. The defaults in the no-argument constructor are
    // not applied first.
    public CodabarSettings(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<CodabarSettings> CREATOR = new Creator<CodabarSettings>() {
        @Override
        public CodabarSettings createFromParcel(Parcel parcel) {
            return new CodabarSettings(parcel);
        }

        @Override
        public CodabarSettings[] newArray(int size) {
            return new CodabarSettings[size];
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
     * Whether check digit handling is enabled
     */
    public Enable_State checkEnabled;

    /**
     * Whether start and stop characters are handled
     */
    public Enable_State startStopEnabled;

    /**
     * Whether concatenation is enabled
     */
    public Enable_State concatenationEnabled;

    /**
     * Algorithm used for the check digit
     */
    public CodabarDigitAlgorithm digitAlgorithm;

    /**
     * NOTIS editing type
     */
    public NOTISEditingType editingType;

    // The three consecutive Enable_State reads can be mixed up without any cast failure, so check,
    // start/stop and concatenation would be swapped silently if their order drifted from
    // writeToParcel. A mismatch between the enum types fails loudly instead.
    public void readFromParcel(Parcel in) {
        enabled = (Enable_State)in.readSerializable();
        minLength = in.readInt();
        maxLength = in.readInt();
        checkEnabled = (Enable_State)in.readSerializable();
        startStopEnabled = (Enable_State)in.readSerializable();
        concatenationEnabled = (Enable_State)in.readSerializable();
        digitAlgorithm = (CodabarDigitAlgorithm)in.readSerializable();
        editingType = (NOTISEditingType)in.readSerializable();
    }
}
