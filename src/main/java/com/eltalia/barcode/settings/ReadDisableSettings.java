/*
 * Carries one Enable_State flag, FALSE by default, across Android Parcels; CREATOR calls the
 * Parcel constructor, which fills the flag through readFromParcel from the single value that
 * writeToParcel wrote.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;

public final class ReadDisableSettings implements android.os.Parcelable{
	public Enable_State enabled;
	
	public ReadDisableSettings()
	{
		this.enabled = Enable_State.FALSE;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(this.enabled);
	}
	
    public static final Parcelable.Creator<ReadDisableSettings> CREATOR = new Parcelable.Creator<ReadDisableSettings>() {
        public ReadDisableSettings createFromParcel(Parcel in) {
            return new ReadDisableSettings(in);
        }

        public ReadDisableSettings[] newArray(int size) {
            return new ReadDisableSettings[size];
        }
    };

	public ReadDisableSettings(Parcel in) {
		readFromParcel(in);
	}

	public final void readFromParcel(Parcel in) {
		// Overwrites the field in place, so calling this on an existing instance replaces its flag
		// with the next serializable value in the Parcel.
		this.enabled = (Enable_State) in.readSerializable();
	}
}
