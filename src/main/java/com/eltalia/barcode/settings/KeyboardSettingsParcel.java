/*
 * Bundles keyboard output settings and marshals them through a Parcel. The settings are an
 * emulation type, enter way and enter char, three Enable_State flags, prefix and suffix strings, a
 * separator char and a charset name. writeToParcel and readFromParcel walk the ten fields in one
 * fixed order that mixes Serializable values, strings and an int. CREATOR goes through the Parcel
 * constructor, so a received instance keeps none of the defaults.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;
import com.eltalia.barcode.decoder.KeyboardEmulationType;
import com.eltalia.barcode.decoder.OutputEnterChar;
import com.eltalia.barcode.decoder.OutputEnterWay;

public final class KeyboardSettingsParcel implements Parcelable {

    /**
     * Defaults: InputMethod emulation, enterWay SuffixData with enterChar Return, all three flags
     * FALSE, empty prefix and suffix, separator char code 0 and charset name windows-1252.
     */
    public KeyboardSettingsParcel() {
        emulationType = KeyboardEmulationType.InputMethod;
        enterWay = OutputEnterWay.SuffixData;
        enterChar = OutputEnterChar.Return;
        firstFlag = Enable_State.FALSE;
        secondFlag = Enable_State.FALSE;
        prefix = "";
        suffix = "";
        separator = (char) 0;
        charset = "windows-1252";
        thirdFlag = Enable_State.FALSE;
    }

    public KeyboardSettingsParcel(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<KeyboardSettingsParcel> CREATOR = new Parcelable.Creator() {

        @Override
        public KeyboardSettingsParcel createFromParcel(Parcel in) {
            return new KeyboardSettingsParcel(in);
        }

        @Override
        public KeyboardSettingsParcel[] newArray(int size) {
            return new KeyboardSettingsParcel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeSerializable(this.emulationType);
        out.writeSerializable(this.enterWay);
        out.writeSerializable(this.enterChar);
        out.writeSerializable(this.firstFlag);
        out.writeSerializable(this.secondFlag);
        // writeString accepts null and readString then returns null, so prefix, suffix or charset
        // can arrive null even though the defaults are empty strings.
        out.writeString(this.prefix);
        out.writeString(this.suffix);
        // The char is widened to an int for the parcel and narrowed back by a cast in
        // readFromParcel. This is lossless, because every char value (0 to 65535) fits in an int.
        out.writeInt(this.separator);
        out.writeString(this.charset);
        out.writeSerializable(this.thirdFlag);
    }

    public KeyboardEmulationType emulationType;
    public OutputEnterWay enterWay;
    public OutputEnterChar enterChar;
    public Enable_State firstFlag;
    public Enable_State secondFlag;
    public String prefix;
    public String suffix;
    public char separator;
    /**
     * Kept only as a name; nothing here checks that it names a supported charset.
     */
    public String charset;
    public Enable_State thirdFlag;

    public final void readFromParcel(Parcel in) {
        this.emulationType = ((KeyboardEmulationType) in.readSerializable());
        this.enterWay = ((OutputEnterWay) in.readSerializable());
        this.enterChar = ((OutputEnterChar) in.readSerializable());
        this.firstFlag = ((Enable_State) in.readSerializable());
        this.secondFlag = ((Enable_State) in.readSerializable());
        this.prefix = in.readString();
        this.suffix = in.readString();
        // Must stay at the same position as writeInt(separator); reading it as a string or
        // Serializable would misalign charset and thirdFlag.
        this.separator = ((char) in.readInt());
        this.charset = in.readString();
        this.thirdFlag = ((Enable_State) in.readSerializable());
    }
}
