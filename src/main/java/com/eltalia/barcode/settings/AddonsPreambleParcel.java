/*
 * Holds six addon and preamble settings as public fields and marshals them through a Parcel.
 * Defaults come from the no-argument constructor. A parcel written by writeToParcel is turned back
 * into an instance by CREATOR, which calls the Parcel constructor and so readFromParcel, reading
 * in the same order.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.AddonsType;
import com.eltalia.barcode.decoder.Enable_State;
import com.eltalia.barcode.decoder.Preamble;

public final class AddonsPreambleParcel implements Parcelable {

    /**
     * Defaults: both Enable_State flags TRUE except thirdEnabled, both addon types IgnoresAddons,
     * and preamble SysNumOnly.
     */
    public AddonsPreambleParcel() {
        enabled = Enable_State.TRUE;
        firstAddonsType = AddonsType.IgnoresAddons;
        secondAddonsType = AddonsType.IgnoresAddons;
        secondEnabled = Enable_State.TRUE;
        preamble = Preamble.SysNumOnly;
        thirdEnabled = Enable_State.FALSE;
    }

    /**
     * Every field is read from the parcel; none keeps a default.
     */
    public AddonsPreambleParcel(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<AddonsPreambleParcel> CREATOR = new Parcelable.Creator() {

        @Override
        public AddonsPreambleParcel createFromParcel(Parcel in) {
            return new AddonsPreambleParcel(in);
        }

        @Override
        public AddonsPreambleParcel[] newArray(int size) {
            return new AddonsPreambleParcel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Each value goes through writeSerializable. A null field is written as a null marker, and
        // readSerializable later returns null for it.
        out.writeSerializable(this.enabled);
        out.writeSerializable(this.firstAddonsType);
        out.writeSerializable(this.secondAddonsType);
        out.writeSerializable(this.secondEnabled);
        out.writeSerializable(this.preamble);
        out.writeSerializable(this.thirdEnabled);
    }

    public Enable_State enabled;
    public AddonsType firstAddonsType;
    public AddonsType secondAddonsType;
    public Enable_State secondEnabled;
    public Preamble preamble;
    public Enable_State thirdEnabled;

    public final void readFromParcel(Parcel in) {
        // Must mirror writeToParcel field by field; adding a field to only one of the two methods
        // shifts every value after it.
        this.enabled = ((Enable_State) in.readSerializable());
        this.firstAddonsType = ((AddonsType) in.readSerializable());
        this.secondAddonsType = ((AddonsType) in.readSerializable());
        this.secondEnabled = ((Enable_State) in.readSerializable());
        this.preamble = ((Preamble) in.readSerializable());
        this.thirdEnabled = ((Enable_State) in.readSerializable());
    }
}
