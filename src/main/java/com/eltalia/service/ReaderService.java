/*
 * Defines a Binder interface with ten calls to a barcode reader service, plus both ends of its
 * transport. On the client, asInterface returns the local object when one is registered, otherwise
 * a Proxy. The Proxy writes the interface token and any input settings, transacts with one code
 * per call, then reads an exception marker, the int result and, for read calls, the filled
 * settings. On the service side, onTransact checks the token, builds the input or a fresh output
 * object, calls the implementation and writes the reply in that same order.
 */
package com.eltalia.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.eltalia.barcode.decoder.Decoders;
import com.eltalia.barcode.settings.BeepSettingsParcel;
import com.eltalia.barcode.settings.KeyboardSettingsParcel;
import com.eltalia.barcode.settings.ScanParametersParcel;

/**
 * The barcode service's remote interface (what an AIDL file would generate). Every call answers
 * with the ordinal of a {@link com.eltalia.barcode.decoder.ClResult}. The read* calls fill the
 * settings object passed in ("out" parameters); the others send it ("in").
 */
public interface ReaderService extends IInterface {

    /**
     * The token the proxy writes and onTransact checks, and the key the stub registers under; both
     * ends must use the same string.
     */
    String DESCRIPTOR = "com.eltalia.service.ReaderService";

    /**
     * Example: a result of 0 maps to ClResult.S_OK and 2 to Err_InvalidParameter through
     * ClResult.values().
     */
    int decode(Decoders symbology) throws RemoteException;

    int decodeAsync(Decoders symbology) throws RemoteException;

    int configureDecoders(Decoders decoders) throws RemoteException;

    int readDecodersConfig(Decoders decoders) throws RemoteException;

    int configureDecoder(ScanParametersParcel scanParam) throws RemoteException;

    int readDecoderConfig(ScanParametersParcel scanParam) throws RemoteException;

    int configureSymbology(BeepSettingsParcel beepSettings) throws RemoteException;

    int readSymbologyConfig(BeepSettingsParcel beepSettings) throws RemoteException;

    int setSymbolCode(KeyboardSettingsParcel keyboardSettings) throws RemoteException;

    int readSymbolCode(KeyboardSettingsParcel keyboardSettings) throws RemoteException;

    /**
     * Service side: subclass and implement the calls; the binder unpacks each transaction.
     * Client side: {@link #asInterface(IBinder)} gives a proxy that packs each call into one.
     */
    abstract class ReaderServiceStub extends Binder implements ReaderService {

        /**
         * Codes run in order from FIRST_CALL_TRANSACTION to READ_SYMBOL_CODE, which the range
         * check in onTransact relies on. Reordering them changes the wire codes, so both ends must
         * agree.
         */
        static final int DECODE = FIRST_CALL_TRANSACTION;
        static final int DECODE_ASYNC = FIRST_CALL_TRANSACTION + 1;
        static final int CONFIGURE_DECODERS = FIRST_CALL_TRANSACTION + 2;
        static final int READ_DECODERS = FIRST_CALL_TRANSACTION + 3;
        static final int CONFIGURE_DECODER = FIRST_CALL_TRANSACTION + 4;
        static final int READ_DECODER = FIRST_CALL_TRANSACTION + 5;
        static final int CONFIGURE_SYMBOLOGY = FIRST_CALL_TRANSACTION + 6;
        static final int READ_SYMBOLOGY = FIRST_CALL_TRANSACTION + 7;
        static final int SET_SYMBOL_CODE = FIRST_CALL_TRANSACTION + 8;
        static final int READ_SYMBOL_CODE = FIRST_CALL_TRANSACTION + 9;

        public ReaderServiceStub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface on its own binder
            // finds it and asInterface skips the proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static ReaderService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // In the local case calls go straight to the implementation with no parceling, and
            // read calls fill the caller's own object.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ReaderService) {
                return (ReaderService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Any code outside the ten calls goes to the base class, which handles Binder's own
            // codes or returns false.
            if (code < DECODE || code > READ_SYMBOL_CODE) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the caller's token differs from DESCRIPTOR, so a
            // parcel for another interface is never unpacked as settings.
            data.enforceInterface(DESCRIPTOR);
            // out stays null for calls that only send settings. For read calls it holds the fresh
            // object the implementation fills, which is written after the result.
            Parcelable out;
            int result;
            switch (code) {
                case DECODE:
                    out = null;
                    result = decode(new Decoders(data));
                    break;
                case DECODE_ASYNC:
                    out = null;
                    result = decodeAsync(new Decoders(data));
                    break;
                case CONFIGURE_DECODERS:
                    out = null;
                    result = configureDecoders(new Decoders(data));
                    break;
                case READ_DECODERS:
                    // Read calls start from an empty object built by the no-argument constructor,
                    // since the proxy sends no payload for them.
                    Decoders decoders = new Decoders();
                    out = decoders;
                    result = readDecodersConfig(decoders);
                    break;
                case CONFIGURE_DECODER:
                    out = null;
                    result = configureDecoder(new ScanParametersParcel(data));
                    break;
                case READ_DECODER:
                    ScanParametersParcel scanParam = new ScanParametersParcel();
                    out = scanParam;
                    result = readDecoderConfig(scanParam);
                    break;
                case CONFIGURE_SYMBOLOGY:
                    out = null;
                    result = configureSymbology(new BeepSettingsParcel(data));
                    break;
                case READ_SYMBOLOGY:
                    BeepSettingsParcel beep = new BeepSettingsParcel();
                    out = beep;
                    result = readSymbologyConfig(beep);
                    break;
                case SET_SYMBOL_CODE:
                    out = null;
                    result = setSymbolCode(new KeyboardSettingsParcel(data));
                    break;
                // Only READ_SYMBOL_CODE reaches here, because the range check above leaves no
                // other code.
                default:
                    KeyboardSettingsParcel keyboard = new KeyboardSettingsParcel();
                    out = keyboard;
                    result = readSymbolCode(keyboard);
                    break;
            }
            // The reply order is exception marker, int result, then the out object, and Proxy.call
            // reads them back in exactly that order.
            reply.writeNoException();
            reply.writeInt(result);
            if (out != null) {
                out.writeToParcel(reply, 0);
            }
            return true;
        }

        private static final class Proxy implements ReaderService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /** Sends {@code in} (or nothing) and, for an out parameter, reads the answer into it. */
            private int call(int code, Parcelable in, Parcelable out) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (in != null) {
                        in.writeToParcel(data, 0);
                    }
                    // Flags 0 makes this a blocking two-way call, so the reply is filled when
                    // transact returns.
                    remote.transact(code, data, reply, 0);
                    // Rethrows an exception written by the service side; after writeNoException it
                    // only consumes the marker.
                    reply.readException();
                    int result = reply.readInt();
                    // The out object is updated in place from the reply, and a null out reads
                    // nothing further. Every settings class used as an out parameter needs a
                    // branch here, or its reply data stays unread.
                    if (out instanceof Decoders) {
                        ((Decoders) out).readFromParcel(reply);
                    } else if (out instanceof ScanParametersParcel) {
                        ((ScanParametersParcel) out).readFromParcel(reply);
                    } else if (out instanceof BeepSettingsParcel) {
                        ((BeepSettingsParcel) out).readFromParcel(reply);
                    } else if (out instanceof KeyboardSettingsParcel) {
                        ((KeyboardSettingsParcel) out).readFromParcel(reply);
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int decode(Decoders symbology) throws RemoteException {
                // Sends the flags only; the caller's object is not updated from the reply.
                return call(DECODE, symbology, null);
            }

            @Override
            public int decodeAsync(Decoders symbology) throws RemoteException {
                return call(DECODE_ASYNC, symbology, null);
            }

            @Override
            public int configureDecoders(Decoders decoders) throws RemoteException {
                return call(CONFIGURE_DECODERS, decoders, null);
            }

            @Override
            public int readDecodersConfig(Decoders decoders) throws RemoteException {
                // Sends no settings and overwrites all seven flags of decoders with the service's
                // values.
                return call(READ_DECODERS, null, decoders);
            }

            @Override
            public int configureDecoder(ScanParametersParcel scanParam) throws RemoteException {
                return call(CONFIGURE_DECODER, scanParam, null);
            }

            @Override
            public int readDecoderConfig(ScanParametersParcel scanParam) throws RemoteException {
                return call(READ_DECODER, null, scanParam);
            }

            @Override
            public int configureSymbology(BeepSettingsParcel beepSettings) throws RemoteException {
                return call(CONFIGURE_SYMBOLOGY, beepSettings, null);
            }

            @Override
            public int readSymbologyConfig(BeepSettingsParcel beepSettings) throws RemoteException {
                return call(READ_SYMBOLOGY, null, beepSettings);
            }

            @Override
            public int setSymbolCode(KeyboardSettingsParcel keyboardSettings) throws RemoteException {
                return call(SET_SYMBOL_CODE, keyboardSettings, null);
            }

            @Override
            public int readSymbolCode(KeyboardSettingsParcel keyboardSettings) throws RemoteException {
                return call(READ_SYMBOL_CODE, null, keyboardSettings);
            }
        }
    }
}
