/*
 * Wraps one Enable_State flag, TRUE by default, so it can travel in a Parcel. CREATOR rebuilds an
 * instance whose constructor reads back the single Serializable value that writeToParcel wrote.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;

public final class VibrateEnableParcel implements Parcelable {

    public VibrateEnableParcel() {
        enabled = Enable_State.TRUE;
    }

    /**
     * Takes enabled from the parcel instead of the TRUE default, so a FALSE or null value from the
     * sender is kept.
     */
    public VibrateEnableParcel(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<VibrateEnableParcel> CREATOR = new Parcelable.Creator() {

        @Override
        public VibrateEnableParcel createFromParcel(Parcel in) {
            return new VibrateEnableParcel(in);
        }

        @Override
        public VibrateEnableParcel[] newArray(int size) {
            return new VibrateEnableParcel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The only value written, so readFromParcel reads exactly one Serializable.
        out.writeSerializable(this.enabled);
    }

    public Enable_State enabled;

    public final void readFromParcel(Parcel in) {
        this.enabled = ((Enable_State) in.readSerializable());
    }
}
