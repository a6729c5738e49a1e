/*
 * Holds six addon and preamble settings as public fields and passes them through a Parcel. The
 * no-argument constructor starts with the master flag disabled. writeToParcel and readFromParcel
 * walk the fields in one shared order, and CREATOR builds instances through the Parcel
 * constructor.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.AddonsType;
import com.eltalia.barcode.decoder.Enable_State;
import com.eltalia.barcode.decoder.Preamble;

public final class AddonsPreambleOffParcel implements Parcelable {

    /**
     * Only enabled starts FALSE. The rest match AddonsPreambleParcel: both addon types
     * IgnoresAddons, secondEnabled TRUE, preamble SysNumOnly, thirdEnabled FALSE.
     */
    public AddonsPreambleOffParcel() {
        enabled = Enable_State.FALSE;
        firstAddonsType = AddonsType.IgnoresAddons;
        secondAddonsType = AddonsType.IgnoresAddons;
        secondEnabled = Enable_State.TRUE;
        preamble = Preamble.SysNumOnly;
        thirdEnabled = Enable_State.FALSE;
    }

    /**
     * Skips the defaults, so a received instance holds exactly what the sender wrote, including
     * any null field.
     */
    public AddonsPreambleOffParcel(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<AddonsPreambleOffParcel> CREATOR = new Parcelable.Creator() {

        @Override
        public AddonsPreambleOffParcel createFromParcel(Parcel in) {
            return new AddonsPreambleOffParcel(in);
        }

        @Override
        public AddonsPreambleOffParcel[] newArray(int size) {
            return new AddonsPreambleOffParcel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // enabled and secondEnabled share one type, so swapping their order in only one of the two
        // methods would exchange them silently instead of failing a cast.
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
        // Reads back in the order writeToParcel wrote; each cast must match the type that was
        // written at that position.
        this.enabled = ((Enable_State) in.readSerializable());
        this.firstAddonsType = ((AddonsType) in.readSerializable());
        this.secondAddonsType = ((AddonsType) in.readSerializable());
        this.secondEnabled = ((Enable_State) in.readSerializable());
        this.preamble = ((Preamble) in.readSerializable());
        this.thirdEnabled = ((Enable_State) in.readSerializable());
    }
}
