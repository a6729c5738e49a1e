/*
 * Holds transmit settings (an enable flag, a TransmitMode, and sendPrefix and sendSuffix flags)
 * and moves them through a Parcel. Defaults come from the no-argument constructor. writeToParcel
 * and readFromParcel share one four-field order, and CREATOR rebuilds instances through the Parcel
 * constructor.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;
import com.eltalia.barcode.decoder.TransmitMode;

public final class TransmitSettingsParcel implements Parcelable {

    /**
     * Defaults: enabled, PassthroughAllSymbols, and neither prefix nor suffix sent.
     */
    public TransmitSettingsParcel() {
        enabled = Enable_State.TRUE;
        transmitMode = TransmitMode.PassthroughAllSymbols;
        sendPrefix = Enable_State.FALSE;
        sendSuffix = Enable_State.FALSE;
    }

    public TransmitSettingsParcel(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<TransmitSettingsParcel> CREATOR = new Parcelable.Creator() {

        @Override
        public TransmitSettingsParcel createFromParcel(Parcel in) {
            return new TransmitSettingsParcel(in);
        }

        @Override
        public TransmitSettingsParcel[] newArray(int size) {
            return new TransmitSettingsParcel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Three of the four values are Enable_State, so a misordered read of those fields would
        // swap flags silently rather than fail a cast.
        out.writeSerializable(this.enabled);
        out.writeSerializable(this.transmitMode);
        out.writeSerializable(this.sendPrefix);
        out.writeSerializable(this.sendSuffix);
    }

    public Enable_State enabled;
    public TransmitMode transmitMode;
    public Enable_State sendPrefix;
    public Enable_State sendSuffix;

    public final void readFromParcel(Parcel in) {
        // Mirrors the write order exactly; only transmitMode has a distinct type that would fail
        // its cast if misplaced.
        this.enabled = ((Enable_State) in.readSerializable());
        this.transmitMode = ((TransmitMode) in.readSerializable());
        this.sendPrefix = ((Enable_State) in.readSerializable());
        this.sendSuffix = ((Enable_State) in.readSerializable());
    }
}
