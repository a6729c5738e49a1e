/*
 * Holds six addon and preamble settings as public fields and moves them through an Android Parcel.
 * The no-argument constructor fills in defaults. writeToParcel writes each field as a Serializable
 * in a fixed order, and CREATOR rebuilds an instance through the Parcel constructor, which reads
 * the values back in that same order.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.AddonsType;
import com.eltalia.barcode.decoder.Enable_State;
import com.eltalia.barcode.decoder.Preamble;

public final class AddonsPreambleAltParcel implements Parcelable {

    /**
     * Defaults: enabled and secondEnabled TRUE, both addon types IgnoresAddons, preamble
     * SysNumOnly, thirdEnabled FALSE.
     */
    public AddonsPreambleAltParcel() {
        enabled = Enable_State.TRUE;
        firstAddonsType = AddonsType.IgnoresAddons;
        secondAddonsType = AddonsType.IgnoresAddons;
        secondEnabled = Enable_State.TRUE;
        preamble = Preamble.SysNumOnly;
        thirdEnabled = Enable_State.FALSE;
    }

    /**
     * No defaults are applied here, so every field comes from the parcel, which must have been
     * written by writeToParcel of this class.
     */
    public AddonsPreambleAltParcel(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<AddonsPreambleAltParcel> CREATOR = new Parcelable.Creator() {

        @Override
        public AddonsPreambleAltParcel createFromParcel(Parcel in) {
            return new AddonsPreambleAltParcel(in);
        }

        @Override
        public AddonsPreambleAltParcel[] newArray(int size) {
            return new AddonsPreambleAltParcel[size];
        }
    };

    @Override
    public int describeContents() {
        // Nothing written holds a file descriptor, so the content flags are zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order is the wire format, and readFromParcel must read the same six values in the
        // same sequence. Otherwise later fields get the wrong value, or a cast fails where two
        // types differ.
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
        this.enabled = ((Enable_State) in.readSerializable());
        this.firstAddonsType = ((AddonsType) in.readSerializable());
        this.secondAddonsType = ((AddonsType) in.readSerializable());
        this.secondEnabled = ((Enable_State) in.readSerializable());
        this.preamble = ((Preamble) in.readSerializable());
        this.thirdEnabled = ((Enable_State) in.readSerializable());
    }
}
