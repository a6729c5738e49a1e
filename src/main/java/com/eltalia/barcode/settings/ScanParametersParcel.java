/*
 * Groups fifteen scan parameters and marshals them through a Parcel. They are four int timeouts,
 * four Enable_State flags, and values for inverse type, redundancy level, scan angle, security
 * level, code-ID transmission, trigger type and inter-character gap size. The no-argument
 * constructor supplies defaults. writeToParcel and readFromParcel must agree on one interleaved
 * order of ints and Serializable values, and CREATOR rebuilds instances through the Parcel
 * constructor, which skips the defaults.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.Enable_State;
import com.eltalia.barcode.decoder.InterCharacterGapSize;
import com.eltalia.barcode.decoder.InverseType;
import com.eltalia.barcode.decoder.RedundancyLevel;
import com.eltalia.barcode.decoder.ScanAngleType;
import com.eltalia.barcode.decoder.SecurityLevel;
import com.eltalia.barcode.decoder.TransmitCodeIDType;
import com.eltalia.barcode.decoder.TriggerType;

public final class ScanParametersParcel implements Parcelable {

    /**
     * Default timeouts are 10, 3000, 1000 and 900000. Flags one and two start FALSE and three and
     * four TRUE; the rest are RegularOnly, One, Wide, Zero, None, LevelMode and Normal.
     */
    public ScanParametersParcel() {
        firstTimeout = 10;
        firstEnabled = Enable_State.FALSE;
        secondTimeout = 3000;
        inverseType = InverseType.RegularOnly;
        secondEnabled = Enable_State.FALSE;
        redundancyLevel = RedundancyLevel.One;
        scanAngleType = ScanAngleType.Wide;
        securityLevel = SecurityLevel.Zero;
        thirdTimeout = 1000;
        transmitCodeIdType = TransmitCodeIDType.None;
        triggerType = TriggerType.LevelMode;
        thirdEnabled = Enable_State.TRUE;
        fourthEnabled = Enable_State.TRUE;
        gapSize = InterCharacterGapSize.Normal;
        // 15 * 60 * 1000 evaluates to 900000, well within int range, so the product does not
        // overflow.
        fourthTimeout = 15 * 60 * 1000;
    }

    /**
     * Every field comes from the parcel; none of the defaults above apply.
     */
    public ScanParametersParcel(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<ScanParametersParcel> CREATOR = new Parcelable.Creator() {

        @Override
        public ScanParametersParcel createFromParcel(Parcel in) {
            return new ScanParametersParcel(in);
        }

        @Override
        public ScanParametersParcel[] newArray(int size) {
            return new ScanParametersParcel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Ints and Serializable values alternate here. Reading an int slot with readSerializable,
        // or the reverse, misaligns every later field, so a new field must be added at the same
        // position in both methods.
        out.writeInt(this.firstTimeout);
        out.writeSerializable(this.firstEnabled);
        out.writeInt(this.secondTimeout);
        out.writeSerializable(this.inverseType);
        out.writeSerializable(this.secondEnabled);
        out.writeSerializable(this.redundancyLevel);
        out.writeSerializable(this.scanAngleType);
        out.writeSerializable(this.securityLevel);
        out.writeInt(this.thirdTimeout);
        out.writeSerializable(this.transmitCodeIdType);
        out.writeSerializable(this.triggerType);
        out.writeSerializable(this.thirdEnabled);
        out.writeSerializable(this.fourthEnabled);
        out.writeSerializable(this.gapSize);
        out.writeInt(this.fourthTimeout);
    }

    /**
     * No range is checked on the timeouts; any int, including zero or a negative value, is written
     * and read back unchanged.
     */
    public int firstTimeout;
    public Enable_State firstEnabled;
    public int secondTimeout;
    public InverseType inverseType;
    public Enable_State secondEnabled;
    public RedundancyLevel redundancyLevel;
    public ScanAngleType scanAngleType;
    public SecurityLevel securityLevel;
    public int thirdTimeout;
    public TransmitCodeIDType transmitCodeIdType;
    public TriggerType triggerType;
    public Enable_State thirdEnabled;
    public Enable_State fourthEnabled;
    public InterCharacterGapSize gapSize;
    public int fourthTimeout;

    public final void readFromParcel(Parcel in) {
        // Follows writeToParcel one to one: readInt for the four timeouts and a cast after
        // readSerializable for the eleven other fields.
        this.firstTimeout = in.readInt();
        this.firstEnabled = ((Enable_State) in.readSerializable());
        this.secondTimeout = in.readInt();
        this.inverseType = ((InverseType) in.readSerializable());
        this.secondEnabled = ((Enable_State) in.readSerializable());
        this.redundancyLevel = ((RedundancyLevel) in.readSerializable());
        this.scanAngleType = ((ScanAngleType) in.readSerializable());
        this.securityLevel = ((SecurityLevel) in.readSerializable());
        this.thirdTimeout = in.readInt();
        this.transmitCodeIdType = ((TransmitCodeIDType) in.readSerializable());
        this.triggerType = ((TriggerType) in.readSerializable());
        this.thirdEnabled = ((Enable_State) in.readSerializable());
        this.fourthEnabled = ((Enable_State) in.readSerializable());
        this.gapSize = ((InterCharacterGapSize) in.readSerializable());
        // The last value written, so it is also the last one read.
        this.fourthTimeout = in.readInt();
    }
}
