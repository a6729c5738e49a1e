/*
 * Holds UPC and EAN decoding options as public fields and moves them through an Android Parcel.
 * The no-argument constructor sets defaults. writeToParcel writes three Enable_State flags, an
 * UpcMode and one more flag in a fixed order. The Parcel constructor and CREATOR use
 * readFromParcel, which casts each value back in that same order, so the two methods must stay
 * aligned.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;
import com.eltalia.barcode.decoder.UpcMode;

/**
 * UPC and EAN barcodes settings
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class UpcSettings implements Parcelable {
    // Defaults: the symbology is on, the second, third and supplement flags are off, and the mode
    // is AlwaysLinksUPC.
    public UpcSettings() {
        enabled = Enable_State.TRUE;
        secondEnabled = Enable_State.FALSE;
        thirdEnabled = Enable_State.FALSE;
        upcMode = UpcMode.AlwaysLinksUPC;
        supplementEnabled = Enable_State.FALSE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(enabled);
        dest.writeSerializable(secondEnabled);
        dest.writeSerializable(thirdEnabled);
        // The mode is the only non-flag value and sits fourth. Moving it on only one side would
        // cause a ClassCastException on read.
        dest.writeSerializable(upcMode);
        dest.writeSerializable(supplementEnabled);
    }

    public UpcSettings(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<UpcSettings> CREATOR = new Creator<UpcSettings>() {
        @Override
        public UpcSettings createFromParcel(Parcel parcel) {
            return new UpcSettings(parcel);
        }

        @Override
        public UpcSettings[] newArray(int size) {
            return new UpcSettings[size];
        }
    };

    /**
     * Whether symbology is enabled
     */
    public Enable_State enabled;

    /**
     * Generic flag
     */
    public Enable_State secondEnabled;

    /**
     * Generic flag
     */
    public Enable_State thirdEnabled;

    /**
     * UPC linking mode
     */
    public UpcMode upcMode;

    /**
     * Whether supplemental barcodes are decoded
     */
    public Enable_State supplementEnabled;

    // The first three reads are all Enable_State, so misordering them would silently swap the
    // generic flags rather than fail.
    public void readFromParcel(Parcel in) {
        enabled = (Enable_State)in.readSerializable();
        secondEnabled = (Enable_State)in.readSerializable();
        thirdEnabled = (Enable_State)in.readSerializable();
        upcMode = (UpcMode)in.readSerializable();
        supplementEnabled = (Enable_State)in.readSerializable();
    }
}
