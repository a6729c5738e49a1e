/*
 * Holds two Enable_State flags, both FALSE by default, and moves them through an Android Parcel:
 * writeToParcel writes enabled and then secondEnabled, and CREATOR builds new instances with the
 * Parcel constructor, which reads them back in that same order.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;

public final class PairSettings implements android.os.Parcelable{
	public Enable_State enabled;
	public Enable_State secondEnabled;
	
	public PairSettings()
	{
		this.enabled = Enable_State.FALSE;
		this.secondEnabled = Enable_State.FALSE;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(this.enabled);
		dest.writeSerializable(this.secondEnabled);
	}
	
    public static final Parcelable.Creator<PairSettings> CREATOR = new Parcelable.Creator<PairSettings>() {
        public PairSettings createFromParcel(Parcel in) {
            return new PairSettings(in);
        }

        public PairSettings[] newArray(int size) {
            return new PairSettings[size];
        }
    };
	
	public PairSettings(Parcel in) {
		readFromParcel(in);
	}

	public final void readFromParcel(Parcel in) {
		// enabled is read first because writeToParcel wrote it first; reversing only one side
		// would swap the two flags without any error.
		this.enabled = (Enable_State)in.readSerializable();
		this.secondEnabled = (Enable_State)in.readSerializable();
	}
}
