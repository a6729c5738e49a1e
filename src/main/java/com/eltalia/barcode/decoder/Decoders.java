/*
 * Carries seven on/off symbology flags across Binder. writeToParcel writes them as serialized
 * enums in the field order g, i, w, D, H, I, J. readFromParcel, used by the parcel constructor and
 * so by CREATOR, reads them back in that same order, so the two lists must change together.
 */
package com.eltalia.barcode.decoder;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The symbologies the reader decodes, one on/off flag each, in the reader's own field names.
 * The parcel holds the flags in declaration order; readFromParcel reads them back the same way.
 */
public final class Decoders implements Parcelable {

    /**
     * Every flag starts FALSE, so a default-constructed object sends all seven as FALSE.
     */
    public Enable_State g = Enable_State.FALSE;
    public Enable_State i = Enable_State.FALSE;
    public Enable_State w = Enable_State.FALSE;
    public Enable_State D = Enable_State.FALSE;
    public Enable_State H = Enable_State.FALSE;
    public Enable_State I = Enable_State.FALSE;
    public Enable_State J = Enable_State.FALSE;

    public Decoders() {
    }

    public Decoders(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<Decoders> CREATOR = new Parcelable.Creator<Decoders>() {

        @Override
        public Decoders createFromParcel(Parcel in) {
            return new Decoders(in);
        }

        @Override
        public Decoders[] newArray(int size) {
            return new Decoders[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order is the wire format and must match readFromParcel line for line.
        out.writeSerializable(g);
        out.writeSerializable(i);
        out.writeSerializable(w);
        out.writeSerializable(D);
        out.writeSerializable(H);
        out.writeSerializable(I);
        out.writeSerializable(J);
    }

    public final void readFromParcel(Parcel in) {
        // The cast throws ClassCastException if a value other than an Enable_State sits at this
        // position, for example when the writer's field order differs.
        g = (Enable_State) in.readSerializable();
        i = (Enable_State) in.readSerializable();
        w = (Enable_State) in.readSerializable();
        D = (Enable_State) in.readSerializable();
        H = (Enable_State) in.readSerializable();
        I = (Enable_State) in.readSerializable();
        J = (Enable_State) in.readSerializable();
    }
}
