package net.zensanix.scan.eltalia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.eltalia.barcode.ReaderManager;
import com.eltalia.barcode.settings.BeepSettingsParcel;
import com.eltalia.barcode.settings.KeyboardSettingsParcel;
import com.eltalia.barcode.settings.ScanParametersParcel;
import com.eltalia.barcode.decoder.BeepType;
import com.eltalia.barcode.decoder.Decoders;
import com.eltalia.barcode.decoder.Enable_State;
import com.eltalia.barcode.decoder.KeyboardEmulationType;
import com.eltalia.barcode.decoder.OutputEnterChar;
import com.eltalia.barcode.decoder.OutputEnterWay;
import com.eltalia.barcode.decoder.TransmitCodeIDType;

import java.util.ArrayList;
import java.util.List;

import net.zensanix.app.ZensaNixApp;
import net.zensanix.data.PrinterTracker;
import net.zensanix.helpers.MainThreadBus;
import net.zensanix.repo.AppSettings;
import net.zensanix.scan.ScanController;
import net.zensanix.scan.ScanResult;
import net.zensanix.scan.Source;
import net.zensanix.scan.SourceAdded;
import net.zensanix.scan.SourceRemoved;

public class EltaLiaScanner implements ScanController {

    private static final String TAG = EltaLiaScanner.class.getSimpleName();
    private static final Object LOCK = new Object();
    private static EltaLiaScanner instance = new EltaLiaScanner();

    private final AppSettings settings;
    private Config config;
    private ReaderManager device;
    private EltaLiaSource source;

    public static EltaLiaScanner getInstance() {
        return instance;
    }

    private EltaLiaScanner() {
        settings = ZensaNixApp.component.appSettings();
        config = new Config(settings);
    }

    @Override
    public void start() {
        synchronized (LOCK) {
            device = ReaderManager.getInstance(ZensaNixApp.getAppContext());

            IntentFilter filter = new IntentFilter();
            filter.addAction("com.eltalia.barcodebaseapi.SERVICE_CONNECTED"); // Get message when barcode service connected.
            filter.addAction("com.eltalia.barcodebaseapi.PASS_DATA_2_APP"); // Decoded data arrives in the "Decoder_Data" extra
            ZensaNixApp.getAppContext().registerReceiver(receiver, filter);
        }
    }

    @Override
    public void stop() {
        synchronized (LOCK) {
            try {
                ZensaNixApp.getAppContext().unregisterReceiver(receiver);
            } catch (IllegalArgumentException ex) {
                // Receiver not registered.
            }
            if (device != null) {
                config.release();
                ReaderManager.destroy();
                device = null;
            }
            if (source != null) {
                MainThreadBus.post(new SourceRemoved(source));
                source = null;
            }

        }
    }

    /**
     * Restart this manager.
     */
    @Override
    public void restart() {
        stop();
        start();
    }

    @Override
    public List<Source> getSources() {
        List<Source> list = new ArrayList<>();
        if (source != null) {
            list.add(source);
        }

        return list;
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action == null) {
                return;
            }

            if (action.equals("com.eltalia.barcodebaseapi.SERVICE_CONNECTED")) {
                synchronized (LOCK) {
                    if (device != null) {
                        // Read the current settings so that release() can restore them
                        ReaderManager._readerApi.readSymbolCode(config.outputSettings);
                        ReaderManager._readerApi.readSymbologyConfig(config.beepSettings);
                        ReaderManager._readerApi.readDecoderConfig(config.codeIdSettings);
                        ReaderManager._readerApi.readDecodersConfig(config.decoderSettings);

                        ScanParametersParcel codeIdParams = new ScanParametersParcel();
                        codeIdParams.transmitCodeIdType = TransmitCodeIDType.AimCodeId;
                        ReaderManager._readerApi.configureDecoder(codeIdParams);

                        KeyboardSettingsParcel outputParams = new KeyboardSettingsParcel();
                        outputParams.emulationType = KeyboardEmulationType.None;
                        outputParams.enterWay = OutputEnterWay.Disable;
                        outputParams.enterChar = OutputEnterChar.None;
                        outputParams.secondFlag = Enable_State.FALSE;
                        outputParams.firstFlag = Enable_State.FALSE;
                        outputParams.prefix = "";
                        outputParams.suffix = "";
                        outputParams.separator = '\u0000';
                        ReaderManager._readerApi.setSymbolCode(outputParams);

                        BeepSettingsParcel beepParams = new BeepSettingsParcel();
                        beepParams.beepType = BeepType.MsgBox;
                        beepParams.enabled = Enable_State.FALSE;
                        beepParams.duration = 500;
                        beepParams.volume = 1;
                        ReaderManager._readerApi.configureSymbology(beepParams);

                        Decoders decoders = new Decoders();
                        decoders.g = Enable_State.TRUE;
                        decoders.i = Enable_State.TRUE;
                        decoders.D = Enable_State.TRUE;
                        decoders.w = Enable_State.TRUE;
                        decoders.H = Enable_State.TRUE;
                        decoders.I = Enable_State.TRUE;
                        decoders.J = (config.prefs.isEltaLiaExtraDecoderEnabled() ? Enable_State.TRUE : Enable_State.FALSE);
                        ReaderManager._readerApi.configureDecoders(decoders);
                    }
                    source = new EltaLiaSource();
                    MainThreadBus.post(new SourceAdded(source));
                }
            } else if (action.equals("com.eltalia.barcodebaseapi.PASS_DATA_2_APP")) {
                String msg = intent.getStringExtra("Decoder_Data");
                if (msg == null) {
                    return;
                }
                ScanResult result = new ScanResult(msg, "EltaLia input");
                MainThreadBus.post(result);
                final String model = Build.MODEL.replaceAll("(?i)cipherlab", "");
                PrinterTracker.Holder.getInstance().trackPrinterEvent(settings.getTrackingId(), "Eltalia", model, result.symbology);
            }
        }

    };

    static final class Config {
        KeyboardSettingsParcel outputSettings = new KeyboardSettingsParcel();
        ScanParametersParcel codeIdSettings = new ScanParametersParcel();
        BeepSettingsParcel beepSettings = new BeepSettingsParcel();
        Decoders decoderSettings = new Decoders();
        final AppSettings prefs;

        private Config(AppSettings prefs) {
            this.prefs = prefs;
        }

        void release() {
            try {
                ReaderManager._readerApi.setSymbolCode(outputSettings);
                ReaderManager._readerApi.configureDecoder(codeIdSettings);
                ReaderManager._readerApi.configureSymbology(beepSettings);
                ReaderManager._readerApi.configureDecoders(decoderSettings);
            } catch (Exception e) {
                // Restoring the saved settings is best effort.
            }
        }
    }
}
