/*
 * Holds add-on decoding options as public, mutable fields and lets them cross Android component or
 * process boundaries as a Parcelable. The no-argument constructor supplies defaults. writeToParcel
 * emits the five fields as serialized enums in a fixed order. The Parcel constructor and CREATOR
 * rebuild an instance by passing the parcel to readFromParcel, which must consume the fields in
 * exactly that order.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.AddonsType;
import com.eltalia.barcode.decoder.Enable_State;

/**
 * Add-ons settings
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class AddonsSettings implements Parcelable {
    // Defaults: the symbology is on, both add-on modes ignore add-ons, the second flag is on and
    // the third flag is off.
    public AddonsSettings() {
        enabled = Enable_State.TRUE;
        addonsType = AddonsType.IgnoresAddons;
        secondAddonsType = AddonsType.IgnoresAddons;
        secondEnabled = Enable_State.TRUE;
        thirdEnabled = Enable_State.FALSE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(enabled);
        dest.writeSerializable(addonsType);
        dest.writeSerializable(secondAddonsType);
        dest.writeSerializable(secondEnabled);
        dest.writeSerializable(thirdEnabled);
    }

    // Does not call the no-argument constructor, so no default applies here and every field comes
    // only from the parcel.
    public AddonsSettings(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<AddonsSettings> CREATOR = new Creator<AddonsSettings>() {
        @Override
        public AddonsSettings createFromParcel(Parcel parcel) {
            return new AddonsSettings(parcel);
        }

        @Override
        public AddonsSettings[] newArray(int size) {
            return new AddonsSettings[size];
        }
    };

    /**
     * Whether symbology is enabled
     */
    public Enable_State enabled;

    /**
     * Add-ons handling
     */
    public AddonsType addonsType;

    /**
     * Second add-ons handling
     */
    public AddonsType secondAddonsType;

    /**
     * Generic flag
     */
    public Enable_State secondEnabled;

    /**
     * Generic flag
     */
    public Enable_State thirdEnabled;

    // Reads by position, mirroring writeToParcel. Reordering only one side puts a value into the
    // wrong field, or throws ClassCastException where an AddonsType lands in an Enable_State slot.
    public void readFromParcel(Parcel in) {
        enabled = (Enable_State)in.readSerializable();
        addonsType = (AddonsType)in.readSerializable();
        secondAddonsType = (AddonsType)in.readSerializable();
        secondEnabled = (Enable_State)in.readSerializable();
        thirdEnabled = (Enable_State)in.readSerializable();
    }
}
