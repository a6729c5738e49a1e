/*
 * Wraps one Enable_State flag, TRUE by default, so it can be sent in a Parcel. CREATOR rebuilds an
 * instance by reading the single value that writeToParcel wrote.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;

public final class ScanEnableParcel implements Parcelable {

    public ScanEnableParcel() {
        this.enabled = Enable_State.TRUE;
    }

    /**
     * No default is applied; enabled comes only from the parcel and may be null if a null was
     * written.
     */
    public ScanEnableParcel(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<ScanEnableParcel> CREATOR = new Parcelable.Creator() {

        @Override
        public ScanEnableParcel createFromParcel(Parcel in) {
            return new ScanEnableParcel(in);
        }

        @Override
        public ScanEnableParcel[] newArray(int size) {
            return new ScanEnableParcel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The only field, so the reads and writes cannot fall out of order.
        out.writeSerializable(this.enabled);
    }

    public Enable_State enabled;

    public final void readFromParcel(Parcel in) {
        this.enabled = ((Enable_State) in.readSerializable());
    }
}
