package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;

/**
 * Length-window options with extra flags, carried across processes. Like Interleaved2of5Settings,
 * it defaults to 4 to 55, but it has concatenationEnabled in place of a check-digit mode.
 */
public final class RangeSettings implements android.os.Parcelable{
	public Enable_State enabled;
	public int minLength;
	public int maxLength;
	public Enable_State checkEnabled;
	public Enable_State startStopEnabled;
	public Enable_State concatenationEnabled;
	
	public RangeSettings()
	{
		this.enabled = Enable_State.TRUE;
		this.minLength = 4;
		this.maxLength = 55;
		this.checkEnabled = Enable_State.FALSE;
		this.startStopEnabled = Enable_State.FALSE;
		this.concatenationEnabled = Enable_State.FALSE;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(this.enabled);
		dest.writeInt(this.minLength);
		dest.writeInt(this.maxLength);
		dest.writeSerializable(this.checkEnabled);
		dest.writeSerializable(this.startStopEnabled);
		dest.writeSerializable(this.concatenationEnabled);
	}
    
    public static final Parcelable.Creator<RangeSettings> CREATOR = new Parcelable.Creator<RangeSettings>() {
        public RangeSettings createFromParcel(Parcel in) {
            return new RangeSettings(in);
        }

        public RangeSettings[] newArray(int size) {
            return new RangeSettings[size];
        }
    };
	
	public RangeSettings(Parcel in) {
		readFromParcel(in);
	}

	public final void readFromParcel(Parcel in) {
		this.enabled = (Enable_State)in.readSerializable();
		this.minLength = in.readInt();
		this.maxLength = in.readInt();
		this.checkEnabled = (Enable_State)in.readSerializable();
		this.startStopEnabled = (Enable_State)in.readSerializable();
		this.concatenationEnabled = (Enable_State)in.readSerializable();
	}
}
