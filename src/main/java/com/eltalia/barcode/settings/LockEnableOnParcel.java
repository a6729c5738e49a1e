/*
 * Wraps one Enable_State flag, TRUE by default, for transfer in a Parcel. writeToParcel writes it
 * as a Serializable, and CREATOR's Parcel constructor reads it straight back.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;

public final class LockEnableOnParcel implements Parcelable {

    public LockEnableOnParcel() {
        enabled = Enable_State.TRUE;
    }

    /**
     * Reads the flag from the parcel instead of applying the TRUE default, so a sender's FALSE or
     * null value is kept.
     */
    public LockEnableOnParcel(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<LockEnableOnParcel> CREATOR = new Parcelable.Creator() {

        @Override
        public LockEnableOnParcel createFromParcel(Parcel in) {
            return new LockEnableOnParcel(in);
        }

        @Override
        public LockEnableOnParcel[] newArray(int size) {
            return new LockEnableOnParcel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The only value written, so the parcel form holds exactly one Serializable.
        out.writeSerializable(this.enabled);
    }

    public Enable_State enabled;

    public final void readFromParcel(Parcel in) {
        this.enabled = ((Enable_State) in.readSerializable());
    }
}
