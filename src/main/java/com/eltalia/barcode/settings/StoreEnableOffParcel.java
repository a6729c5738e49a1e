/*
 * Wraps one Enable_State flag, FALSE by default, for transfer in a Parcel. writeToParcel writes it
 * as a Serializable, and CREATOR's Parcel constructor reads it back.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;

public final class StoreEnableOffParcel implements Parcelable {

    public StoreEnableOffParcel() {
        enabled = Enable_State.FALSE;
    }

    /**
     * Reads enabled from the parcel, so the FALSE default applies only to instances built with the
     * no-argument constructor.
     */
    public StoreEnableOffParcel(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<StoreEnableOffParcel> CREATOR = new Parcelable.Creator() {

        @Override
        public StoreEnableOffParcel createFromParcel(Parcel in) {
            return new StoreEnableOffParcel(in);
        }

        @Override
        public StoreEnableOffParcel[] newArray(int size) {
            return new StoreEnableOffParcel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A single Serializable is the full parcel form, matched by one read in readFromParcel.
        out.writeSerializable(this.enabled);
    }

    public Enable_State enabled;

    public final void readFromParcel(Parcel in) {
        this.enabled = ((Enable_State) in.readSerializable());
    }
}
