/*
 * Wraps one Enable_State flag, TRUE by default, so it can travel in a Parcel. CREATOR builds an
 * instance whose constructor reads back the single Serializable value that writeToParcel wrote.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;

public final class EnableFlagParcel implements Parcelable {

    public EnableFlagParcel() {
        enabled = Enable_State.TRUE;
    }

    /**
     * No default is set here: enabled is whatever the parcel holds, and it is null if a null was
     * written.
     */
    public EnableFlagParcel(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<EnableFlagParcel> CREATOR = new Parcelable.Creator() {

        @Override
        public EnableFlagParcel createFromParcel(Parcel in) {
            return new EnableFlagParcel(in);
        }

        @Override
        public EnableFlagParcel[] newArray(int size) {
            return new EnableFlagParcel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A single Serializable is the whole payload, so readFromParcel reads exactly one value.
        out.writeSerializable(this.enabled);
    }

    public Enable_State enabled;

    public final void readFromParcel(Parcel in) {
        this.enabled = ((Enable_State) in.readSerializable());
    }
}
