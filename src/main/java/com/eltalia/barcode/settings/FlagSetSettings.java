package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;

/**
 * Generic settings with six on/off flags and constraints
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class FlagSetSettings implements Parcelable {
    // Only the primary flag starts on, and the five generic flags start off. Length bounds default
    // to 4 and 55.
    public FlagSetSettings() {
        enabled = Enable_State.TRUE;
        secondEnabled = Enable_State.FALSE;
        thirdEnabled = Enable_State.FALSE;
        fourthEnabled = Enable_State.FALSE;
        fifthEnabled = Enable_State.FALSE;
        sixthEnabled = Enable_State.FALSE;
        minLength = 4;
        maxLength = 55;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Wire order is six serializable flags followed by two ints. Reordering here without the same
    // change in readFromParcel silently swaps flag meanings. All six share the type Enable_State,
    // so no cast catches the mix-up.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(enabled);
        dest.writeSerializable(secondEnabled);
        dest.writeSerializable(thirdEnabled);
        dest.writeSerializable(fourthEnabled);
        dest.writeSerializable(fifthEnabled);
        dest.writeSerializable(sixthEnabled);
        dest.writeInt(minLength);
        dest.writeInt(maxLength);
    }

    public FlagSetSettings(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<FlagSetSettings> CREATOR = new Creator<FlagSetSettings>() {
        @Override
        public FlagSetSettings createFromParcel(Parcel parcel) {
            return new FlagSetSettings(parcel);
        }

        @Override
        public FlagSetSettings[] newArray(int size) {
            return new FlagSetSettings[size];
        }
    };

    /**
     * Whether symbology is enabled
     */
    public Enable_State enabled;

    /**
     * Generic user settings, what they mean depends on specific
     * message
     */
    public Enable_State secondEnabled;

    /**
     * Generic user settings, what they mean depends on specific
     * message
     */
    public Enable_State thirdEnabled;

    /**
     * Generic user settings, what they mean depends on specific
     * message
     */
    public Enable_State fourthEnabled;

    /**
     * Generic user settings, what they mean depends on specific
     * message
     */
    public Enable_State fifthEnabled;

    /**
     * Generic user settings, what they mean depends on specific
     * message
     */
    public Enable_State sixthEnabled;

    /**
     * Minimum barcode length that is accepted by scanner
     */
    public int minLength;

    /**
     * Maximum barcode length that is accepted by scanner
     */
    public int maxLength;

    // Mirrors writeToParcel: six flags, then minLength, then maxLength. The generic flags are told
    // apart only by their position in the parcel.
    public void readFromParcel(Parcel in) {
        enabled = (Enable_State)in.readSerializable();
        secondEnabled = (Enable_State)in.readSerializable();
        thirdEnabled = (Enable_State)in.readSerializable();
        fourthEnabled = (Enable_State)in.readSerializable();
        fifthEnabled = (Enable_State)in.readSerializable();
        sixthEnabled = (Enable_State)in.readSerializable();
        minLength = in.readInt();
        maxLength = in.readInt();
    }
}
