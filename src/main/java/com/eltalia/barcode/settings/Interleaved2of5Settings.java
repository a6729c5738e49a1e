/*
 * Bundles six decode options (an on/off flag, a length range, a check-digit mode and two more
 * Enable_State flags), with defaults set in the no-argument constructor. writeToParcel and
 * readFromParcel move all six fields through a Parcel in one fixed order. CREATOR uses the Parcel
 * constructor, so a received Parcel yields a filled instance.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;
import com.eltalia.barcode.decoder.I20f5CheckDigitVerification;

public final class Interleaved2of5Settings implements android.os.Parcelable{
	public Enable_State enabled;
	public int minLength;
	public int maxLength;
	public I20f5CheckDigitVerification checkDigitMode;
	public Enable_State checkEnabled;
	public Enable_State startStopEnabled;
	
	public Interleaved2of5Settings()
	{
		this.enabled = Enable_State.TRUE;
		// The default range is 4 to 55; the fields are plain public ints, so any pair is carried
		// as given, even a minLength above maxLength.
		this.minLength = 4;
		this.maxLength = 55;
		this.checkDigitMode = I20f5CheckDigitVerification.Disable;
		this.checkEnabled = Enable_State.FALSE;
		this.startStopEnabled = Enable_State.FALSE;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(this.enabled);
		dest.writeInt(this.minLength);
		dest.writeInt(this.maxLength);
		dest.writeSerializable(this.checkDigitMode);
		dest.writeSerializable(this.checkEnabled);
		dest.writeSerializable(this.startStopEnabled);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
    public static final Parcelable.Creator<Interleaved2of5Settings> CREATOR = new Parcelable.Creator<Interleaved2of5Settings>() {
        public Interleaved2of5Settings createFromParcel(Parcel in) {
            return new Interleaved2of5Settings(in);
        }

        public Interleaved2of5Settings[] newArray(int size) {
            return new Interleaved2of5Settings[size];
        }
    };
	
	public Interleaved2of5Settings(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * The order must match writeToParcel exactly: the two ints sit between the first and second
	 * serializable values, so moving one line would misread every field after it.
	 */
	public final void readFromParcel(Parcel in) {
		this.enabled = (Enable_State)in.readSerializable();
		this.minLength = in.readInt();
		this.maxLength = in.readInt();
		this.checkDigitMode = (I20f5CheckDigitVerification)in.readSerializable();
		this.checkEnabled = (Enable_State)in.readSerializable();
		this.startStopEnabled = (Enable_State)in.readSerializable();
	}
}
