package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;

/**
 * Range of barcode lengths settings, with flags for the check character, the start/stop
 * characters and concatenation (all off by default)
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class RangeSettings implements Parcelable {
    // Default accepted lengths run from 4 to 55. The bounds are plain ints, and this class does
    // not check that min stays at or below max.
    public RangeSettings() {
        enabled = Enable_State.TRUE;
        minLength = 4;
        maxLength = 55;
        checkEnabled = Enable_State.FALSE;
        startStopEnabled = Enable_State.FALSE;
        concatenationEnabled = Enable_State.FALSE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Writes enabled, minLength, maxLength and the three flags, and readFromParcel reads them back in that order.
    // Swapping the two int reads would invert the range without any error.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(enabled);
        dest.writeInt(minLength);
        dest.writeInt(maxLength);
        dest.writeSerializable(checkEnabled);
        dest.writeSerializable(startStopEnabled);
        dest.writeSerializable(concatenationEnabled);
    }

    public RangeSettings(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<RangeSettings> CREATOR = new Creator<RangeSettings>() {
        @Override
        public RangeSettings createFromParcel(Parcel parcel) {
            return new RangeSettings(parcel);
        }

        @Override
        public RangeSettings[] newArray(int size) {
            return new RangeSettings[size];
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
     * Whether the check character is verified
     */
    public Enable_State checkEnabled;

    /**
     * Whether the start/stop characters are transmitted
     */
    public Enable_State startStopEnabled;

    /**
     * Whether pairs of codes are concatenated
     */
    public Enable_State concatenationEnabled;

    public void readFromParcel(Parcel in) {
        enabled = (Enable_State)in.readSerializable();
        minLength = in.readInt();
        maxLength = in.readInt();
        checkEnabled = (Enable_State)in.readSerializable();
        startStopEnabled = (Enable_State)in.readSerializable();
        concatenationEnabled = (Enable_State)in.readSerializable();
    }
}
