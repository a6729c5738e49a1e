/*
 * Holds one Enable_State flag, TRUE by default, and carries it across Android Parcels:
 * writeToParcel writes it with writeSerializable, and CREATOR rebuilds an instance through the
 * Parcel constructor, which reads it back with readFromParcel.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;

public final class DecodeEnableSettings implements android.os.Parcelable {

	public DecodeEnableSettings()
	{
		this.enabled = Enable_State.TRUE;
	}
	
    public Enable_State enabled;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(this.enabled);
	}  
	
    public static final Parcelable.Creator<DecodeEnableSettings> CREATOR = new Parcelable.Creator<DecodeEnableSettings>() {
        public DecodeEnableSettings createFromParcel(Parcel in) {
            return new DecodeEnableSettings(in);
        }

        public DecodeEnableSettings[] newArray(int size) {
            return new DecodeEnableSettings[size];
        }
    };
    
	public DecodeEnableSettings(Parcel in) {
		readFromParcel(in);
	}
	
	public final void readFromParcel(Parcel in) {
		// Reads the one value writeToParcel wrote, replacing any earlier value; the cast fails if
		// the Parcel holds another type at this position.
		this.enabled = (Enable_State) in.readSerializable();
	}
}
