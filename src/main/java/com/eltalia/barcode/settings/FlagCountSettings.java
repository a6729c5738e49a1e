/*
 * Holds two enable flags and one integer count and carries them through an Android Parcel. The
 * no-argument constructor sets defaults. writeToParcel writes both enums and then the int, and
 * readFromParcel, reached through the Parcel constructor and CREATOR, reads them back in that same
 * order.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;

/**
 * Generic two switches and single count settings
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class FlagCountSettings implements Parcelable {
    // Defaults are the first flag on, the second flag off and a count of 3.
    public FlagCountSettings() {
        enabled = Enable_State.TRUE;
        secondEnabled = Enable_State.FALSE;
        count = 3;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(enabled);
        dest.writeSerializable(secondEnabled);
        // The count comes last, after both serialized enums, so readFromParcel must read the two
        // enums before calling readInt.
        dest.writeInt(count);
    }

    public FlagCountSettings(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<FlagCountSettings> CREATOR = new Creator<FlagCountSettings>() {
        @Override
        public FlagCountSettings createFromParcel(Parcel parcel) {
            return new FlagCountSettings(parcel);
        }

        @Override
        public FlagCountSettings[] newArray(int size) {
            return new FlagCountSettings[size];
        }
    };

    /**
     * Whether symbology is enabled
     */
    public Enable_State enabled;

    /**
     * Generic flag setting
     */
    public Enable_State secondEnabled;

    /**
     * Generic setting with varying different meaning
     */
    public int count;

    // Overwrites all three fields by position. The Parcel constructor relies on this method and
    // never runs the default constructor.
    public void readFromParcel(Parcel in) {
        enabled = (Enable_State)in.readSerializable();
        secondEnabled = (Enable_State)in.readSerializable();
        count = in.readInt();
    }
}
