/*
 * Holds two Enable_State flags, both TRUE by default, and passes them through a Parcel.
 * writeToParcel writes firstEnabled before secondEnabled, and the Parcel constructor used by
 * CREATOR reads them back in that order.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;

public final class DualEnableOnParcel implements Parcelable {

    public DualEnableOnParcel() {
        firstEnabled = Enable_State.TRUE;
        secondEnabled = Enable_State.TRUE;
    }

    public DualEnableOnParcel(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<DualEnableOnParcel> CREATOR = new Parcelable.Creator() {

        @Override
        public DualEnableOnParcel createFromParcel(Parcel in) {
            return new DualEnableOnParcel(in);
        }

        @Override
        public DualEnableOnParcel[] newArray(int size) {
            return new DualEnableOnParcel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Both fields share one type, so swapping these writes without swapping the reads would
        // silently exchange the flags rather than fail a cast.
        out.writeSerializable(this.firstEnabled);
        out.writeSerializable(this.secondEnabled);
    }

    public Enable_State firstEnabled;
    public Enable_State secondEnabled;

    public final void readFromParcel(Parcel in) {
        // The Parcel constructor is the only caller shown here, so no defaults are set before
        // these reads.
        this.firstEnabled = ((Enable_State) in.readSerializable());
        this.secondEnabled = ((Enable_State) in.readSerializable());
    }
}
