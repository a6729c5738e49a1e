/*
 * Holds three Enable_State flags, all TRUE by default, and passes them through a Parcel.
 * writeToParcel writes them first to third, and the Parcel constructor used by CREATOR reads them
 * back in the same sequence.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;

public final class TripleEnableOnParcel implements Parcelable {

    public TripleEnableOnParcel() {
        firstEnabled = Enable_State.TRUE;
        secondEnabled = Enable_State.TRUE;
        thirdEnabled = Enable_State.TRUE;
    }

    public TripleEnableOnParcel(Parcel in) {
        // No defaults are set here, so all three flags take the sender's values, and any of them
        // may be null.
        readFromParcel(in);
    }

    public static final Parcelable.Creator<TripleEnableOnParcel> CREATOR = new Parcelable.Creator() {

        @Override
        public TripleEnableOnParcel createFromParcel(Parcel in) {
            return new TripleEnableOnParcel(in);
        }

        @Override
        public TripleEnableOnParcel[] newArray(int size) {
            return new TripleEnableOnParcel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // All three values share one type, so a change to this order that readFromParcel does not
        // copy would exchange flags without any error.
        out.writeSerializable(this.firstEnabled);
        out.writeSerializable(this.secondEnabled);
        out.writeSerializable(this.thirdEnabled);
    }

    public Enable_State firstEnabled;
    public Enable_State secondEnabled;
    public Enable_State thirdEnabled;

    public final void readFromParcel(Parcel in) {
        // The read order must match the three writes above one for one.
        this.firstEnabled = ((Enable_State) in.readSerializable());
        this.secondEnabled = ((Enable_State) in.readSerializable());
        this.thirdEnabled = ((Enable_State) in.readSerializable());
    }
}
