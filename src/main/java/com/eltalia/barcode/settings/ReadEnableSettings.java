/*
 * Wraps one Enable_State flag that defaults to TRUE: writeToParcel stores it as a serializable,
 * and CREATOR rebuilds an instance by passing the Parcel to a constructor that delegates to
 * readFromParcel.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;

public final class ReadEnableSettings implements android.os.Parcelable {
	public Enable_State enabled;
	
	public ReadEnableSettings()
	{
		this.enabled = Enable_State.TRUE;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(this.enabled);
	}
	
    public static final Parcelable.Creator<ReadEnableSettings> CREATOR = new Parcelable.Creator<ReadEnableSettings>() {
        public ReadEnableSettings createFromParcel(Parcel in) {
            return new ReadEnableSettings(in);
        }

        public ReadEnableSettings[] newArray(int size) {
            return new ReadEnableSettings[size];
        }
    };

	public ReadEnableSettings(Parcel in) {
		readFromParcel(in);
	}

	public final void readFromParcel(Parcel in) {
		// Consumes exactly the one value written, so the Parcel's read position ends just past
		// this object and any data after it can be read next.
		this.enabled = (Enable_State) in.readSerializable();
	}
}
