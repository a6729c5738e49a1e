/*
 * Holds ISBN decoding options as public fields and serializes them for Android Parcel transport.
 * The no-argument constructor sets defaults. writeToParcel writes all seven fields as serialized
 * enums of three different types in a fixed sequence. The Parcel constructor and CREATOR call
 * readFromParcel, which casts each value back in the same sequence, so the two methods must always
 * change together.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.AddonsType;
import com.eltalia.barcode.decoder.Enable_State;
import com.eltalia.barcode.decoder.ISBNFormat;

/**
 * ISBN settings
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class IsbnSettings implements Parcelable {
    // Defaults: the symbology is on, add-ons are ignored in both modes, check and conversion are
    // off, the format is ISBN_10 and sending is on.
    public IsbnSettings() {
        enabled = Enable_State.TRUE;
        addonsType = AddonsType.IgnoresAddons;
        secondAddonsType = AddonsType.IgnoresAddons;
        checkEnabled = Enable_State.FALSE;
        convertEnabled = Enable_State.FALSE;
        isbnFormat = ISBNFormat.ISBN_10;
        sendEnabled = Enable_State.TRUE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(enabled);
        dest.writeSerializable(addonsType);
        dest.writeSerializable(secondAddonsType);
        dest.writeSerializable(checkEnabled);
        dest.writeSerializable(convertEnabled);
        // The format is written between the conversion flag and the send flag. Because it is an
        // ISBNFormat rather than an Enable_State, a misplaced read of it causes a
        // ClassCastException.
        dest.writeSerializable(isbnFormat);
        dest.writeSerializable(sendEnabled);
    }

    // Field values come only from readFromParcel, not from the defaults.
    public IsbnSettings(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<IsbnSettings> CREATOR = new Creator<IsbnSettings>() {
        @Override
        public IsbnSettings createFromParcel(Parcel parcel) {
            return new IsbnSettings(parcel);
        }

        @Override
        public IsbnSettings[] newArray(int size) {
            return new IsbnSettings[size];
        }
    };

    /**
     * Whether symbology is enabled
     */
    public Enable_State enabled;

    /**
     * Add-ons handling
     */
    public AddonsType addonsType;

    /**
     * Second add-ons handling
     */
    public AddonsType secondAddonsType;

    /**
     * Whether check digit handling is enabled
     */
    public Enable_State checkEnabled;

    /**
     * Whether conversion is enabled
     */
    public Enable_State convertEnabled;

    /**
     * ISBN format
     */
    public ISBNFormat isbnFormat;

    /**
     * Whether sending is enabled
     */
    public Enable_State sendEnabled;

    // Each cast assumes the type that writeToParcel placed at that position. The adjacent
    // Enable_State reads for check and convert would swap silently if they were reordered.
    public void readFromParcel(Parcel in) {
        enabled = (Enable_State)in.readSerializable();
        addonsType = (AddonsType)in.readSerializable();
        secondAddonsType = (AddonsType)in.readSerializable();
        checkEnabled = (Enable_State)in.readSerializable();
        convertEnabled = (Enable_State)in.readSerializable();
        isbnFormat = (ISBNFormat)in.readSerializable();
        sendEnabled = (Enable_State)in.readSerializable();
    }
}
