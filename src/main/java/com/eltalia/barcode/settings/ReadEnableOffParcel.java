/*
 * Wraps one Enable_State flag, FALSE by default, for transfer in a Parcel. writeToParcel writes it
 * as a Serializable, and the Parcel constructor behind CREATOR reads it back.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;

public final class ReadEnableOffParcel implements Parcelable {

    public ReadEnableOffParcel() {
        enabled = Enable_State.FALSE;
    }

    /**
     * Takes enabled from the parcel, so the FALSE default applies only to instances built with the
     * no-argument constructor.
     */
    public ReadEnableOffParcel(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<ReadEnableOffParcel> CREATOR = new Parcelable.Creator() {

        @Override
        public ReadEnableOffParcel createFromParcel(Parcel in) {
            return new ReadEnableOffParcel(in);
        }

        @Override
        public ReadEnableOffParcel[] newArray(int size) {
            return new ReadEnableOffParcel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // One Serializable is the whole payload, and readFromParcel reads exactly one.
        out.writeSerializable(this.enabled);
    }

    public Enable_State enabled;

    public final void readFromParcel(Parcel in) {
        this.enabled = ((Enable_State) in.readSerializable());
    }
}
