/*
 * Holds matrix-symbology options, which are an enabled flag, a text value and a mirror-image mode,
 * and carries them through an Android Parcel. The no-argument constructor sets defaults.
 * writeToParcel writes an enum, a string and an enum, and readFromParcel, reached through the
 * Parcel constructor and CREATOR, reads them in that order.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;
import com.eltalia.barcode.decoder.MatrixMirrorImage;

/**
 * Matrix-class settings
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class MatrixSettings implements Parcelable {
    // Defaults are enabled, an empty text and a mirror mode of Never.
    public MatrixSettings() {
        enabled = Enable_State.TRUE;
        text = "";
        mirrorMode = MatrixMirrorImage.Never;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(enabled);
        // The string sits between two serialized enums, so readFromParcel has to call readString
        // second to stay aligned.
        dest.writeString(text);
        dest.writeSerializable(mirrorMode);
    }

    public MatrixSettings(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<MatrixSettings> CREATOR = new Creator<MatrixSettings>() {
        @Override
        public MatrixSettings createFromParcel(Parcel parcel) {
            return new MatrixSettings(parcel);
        }

        @Override
        public MatrixSettings[] newArray(int size) {
            return new MatrixSettings[size];
        }
    };

    /**
     * Whether symbology is enabled
     */
    public Enable_State enabled;

    /**
     * Text setting
     */
    public String text;

    /**
     * Handling of mirror images
     */
    public MatrixMirrorImage mirrorMode;

    // Mirrors the write order. The Parcel constructor calls this method without running the
    // defaults first.
    public void readFromParcel(Parcel in) {
        enabled = (Enable_State)in.readSerializable();
        text = in.readString();
        mirrorMode = (MatrixMirrorImage)in.readSerializable();
    }
}
