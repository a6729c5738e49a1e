// Stand-in for the EltaLia barcode service (com.eltalia.clbarcodeservice, a system app on the
// vendor's handhelds; no registry serves it) and its built-in reader. It keeps the settings the
// app writes through ReaderService and answers each call with ClResult.S_OK; scan(...) makes the
// reader read a code and hands it to apps as the service does: broadcast
// "com.eltalia.barcodebaseapi.PASS_DATA_2_APP" with the text in "Decoder_Data", led by the AIM
// code id ("]" + symbology char + modifier) when the transmit code id setting asks for it.
// In Robolectric: list it as a running service (ShadowActivityManager.setServices) and hand
// onBind(...) to ShadowApplication.setComponentNameAndServiceForBindService.
package com.eltalia.clbarcodeservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.eltalia.barcode.decoder.ClResult;
import com.eltalia.barcode.decoder.Decoders;
import com.eltalia.barcode.decoder.TransmitCodeIDType;
import com.eltalia.barcode.settings.BeepSettingsParcel;
import com.eltalia.barcode.settings.KeyboardSettingsParcel;
import com.eltalia.barcode.settings.ScanParametersParcel;
import com.eltalia.service.ReaderService;

import android.os.Parcel;

import java.util.ArrayDeque;
import java.util.Deque;

public class MainService extends Service {

    public static final String ACTION_DATA = "com.eltalia.barcodebaseapi.PASS_DATA_2_APP";
    public static final String EXTRA_DATA = "Decoder_Data";

    public Decoders decoders = new Decoders();
    public ScanParametersParcel scanParameters = new ScanParametersParcel();
    public BeepSettingsParcel beep = new BeepSettingsParcel();
    public KeyboardSettingsParcel keyboard = new KeyboardSettingsParcel();

    /** Codes waiting under the reader window, read by the next trigger (decode). */
    private final Deque<String[]> pending = new ArrayDeque<>();

    private final ReaderService.ReaderServiceStub binder = new ReaderService.ReaderServiceStub() {
        @Override
        public int decode(Decoders symbology) {
            return trigger();
        }

        @Override
        public int decodeAsync(Decoders symbology) {
            return trigger();
        }

        @Override
        public int configureDecoders(Decoders in) {
            decoders = copy(in, Decoders.CREATOR);
            return ok();
        }

        @Override
        public int readDecodersConfig(Decoders out) {
            Parcel p = parcel(decoders);
            out.readFromParcel(p);
            p.recycle();
            return ok();
        }

        @Override
        public int configureDecoder(ScanParametersParcel in) {
            scanParameters = copy(in, ScanParametersParcel.CREATOR);
            return ok();
        }

        @Override
        public int readDecoderConfig(ScanParametersParcel out) {
            Parcel p = parcel(scanParameters);
            out.readFromParcel(p);
            p.recycle();
            return ok();
        }

        @Override
        public int configureSymbology(BeepSettingsParcel in) {
            beep = copy(in, BeepSettingsParcel.CREATOR);
            return ok();
        }

        @Override
        public int readSymbologyConfig(BeepSettingsParcel out) {
            Parcel p = parcel(beep);
            out.readFromParcel(p);
            p.recycle();
            return ok();
        }

        @Override
        public int setSymbolCode(KeyboardSettingsParcel in) {
            keyboard = copy(in, KeyboardSettingsParcel.CREATOR);
            return ok();
        }

        @Override
        public int readSymbolCode(KeyboardSettingsParcel out) {
            Parcel p = parcel(keyboard);
            out.readFromParcel(p);
            p.recycle();
            return ok();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The reader reads a code and the service hands it on.
     *
     * @param code      decoded text
     * @param aimCode   AIM symbology character, e.g. 'C' Code 128, 'E' UPC/EAN, 'Q' QR
     * @param modifier  AIM modifier character, e.g. '0'
     */
    public void scan(String code, char aimCode, char modifier) {
        String text = scanParameters.transmitCodeIdType == TransmitCodeIDType.AimCodeId
                ? "]" + aimCode + modifier + code : code;
        sendBroadcast(new Intent(ACTION_DATA).putExtra(EXTRA_DATA, text));
    }

    /** Puts a code under the reader window; the next decode call reads it. */
    public void present(String code, char aimCode, char modifier) {
        pending.addLast(new String[]{code, String.valueOf(aimCode), String.valueOf(modifier)});
    }

    private int trigger() {
        String[] next = pending.pollFirst();
        if (next == null) {
            return ClResult.S_ERR.ordinal();
        }
        scan(next[0], next[1].charAt(0), next[2].charAt(0));
        return ok();
    }

    private static int ok() {
        return ClResult.S_OK.ordinal();
    }

    private static Parcel parcel(android.os.Parcelable settings) {
        Parcel p = Parcel.obtain();
        settings.writeToParcel(p, 0);
        p.setDataPosition(0);
        return p;
    }

    private static <T> T copy(android.os.Parcelable settings, android.os.Parcelable.Creator<T> creator) {
        Parcel p = parcel(settings);
        try {
            return creator.createFromParcel(p);
        } finally {
            p.recycle();
        }
    }
}
