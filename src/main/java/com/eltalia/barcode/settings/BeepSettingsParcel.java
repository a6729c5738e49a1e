/*
 * Carries beep settings (a BeepType, an enable flag, and int volume and duration) through a
 * Parcel. The no-argument constructor sets defaults, and CREATOR rebuilds instances by reading
 * fields in the order writeToParcel wrote them.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.BeepType;
import com.eltalia.barcode.decoder.Enable_State;

public final class BeepSettingsParcel implements Parcelable {

    public static final Creator<BeepSettingsParcel> CREATOR = new Creator() {

        @Override
        public BeepSettingsParcel createFromParcel(Parcel in) {
            return new BeepSettingsParcel(in);
        }

        @Override
        public BeepSettingsParcel[] newArray(int size) {
            return new BeepSettingsParcel[size];
        }
    };


    /**
     * Defaults to type Default, disabled, volume 1 and duration 0. Neither int is range-checked
     * here, so negative or zero values pass through unchanged.
     */
    public BeepSettingsParcel() {
        beepType = BeepType.Default;
        enabled = Enable_State.FALSE;
        volume = 1;
        duration = 0;
    }

    public BeepSettingsParcel(Parcel in) {
        readFromParcel(in);
    }

    public BeepType beepType;
    public Enable_State enabled;
    public int volume;
    public int duration;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Two Serializable values come first, then two raw ints; readFromParcel uses
        // readSerializable and readInt at the same positions.
        out.writeSerializable(beepType);
        out.writeSerializable(enabled);
        out.writeInt(volume);
        out.writeInt(duration);
    }


    public final void readFromParcel(Parcel in) {
        // Reading an int slot with readSerializable, or the reverse, would misalign the rest of
        // the parcel.
        this.beepType = ((BeepType) in.readSerializable());
        this.enabled = ((Enable_State) in.readSerializable());
        this.volume = in.readInt();
        this.duration = in.readInt();
    }
}
