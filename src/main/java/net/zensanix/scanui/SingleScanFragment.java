/*
 * Shows a full-screen camera dialog that reads one barcode, posts it on MainThreadBus as a
 * ScanResult, records a tracking event and closes itself. The camera is armed in onResume and
 * paused in onPause. The dialog closes after the first decoded barcode or when the stop button is
 * pressed.
 */
package net.zensanix.scanui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import java.util.List;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.data.PrinterTracker;
import net.zensanix.helpers.MainThreadBus;
import net.zensanix.repo.AppSettings;
import net.zensanix.scan.ScanResult;

/**
 * A dialog which performs a single camera scan.
 */
public class SingleScanFragment extends DialogFragment {

    /**
     * A callback hook that will fire each time a scan is recognised successfully.
     */
    protected BarcodeCallback scanCallback = new BarcodeCallback() {

        // Runs at most once per decodeSingle call. The second ScanResult value is the barcode
        // format's enum name, not the decoded content. Dismissing right after posting ends the
        // dialog on the first barcode, and the dismissal leads to onPause, which pauses the
        // camera.
        @Override
        public final void barcodeResult(BarcodeResult result) {

            // The result is null so return.
            if(result.getText() == null) {
                return;
            }

            String normalised = result.getText();
            String raw = result.getBarcodeFormat().toString();

            // Prepare the input event and post it to the listening activities.
            ScanResult input = new ScanResult(normalised, raw);
            MainThreadBus.post(input);

            // track the event for later introspection
            AppSettings settings = ZensaNixApp.appComponent.getSettings();
            PrinterTracker.Holder.getInstance().trackPrinterEvent(settings.getTrackingId(), "JourneyApps", "Camera Scan", raw);
            // This uses the same dismiss() call as the stop button.
            SingleScanFragment.this.dismiss();
        }

        @Override
        public final void possibleResultPoints(List<ResultPoint> resultPoints) {
            // noop
        }
    };

    private CompoundBarcodeView previewView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_single_soft_scan, container, false);

        // Construct the scan window.
        this.previewView = view.findViewById(R.id.view_softScanPreview);
        // The stop button closes the dialog without posting a result.
        Button button = view.findViewById(R.id.button_stopSoftScan);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }

    @Override
    public final void onStart() {

        super.onStart();
        // super.onStart() shows the dialog, so its window exists here and can be stretched to fill
        // the screen.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public final void onResume() {

        super.onResume();
        // A single decode is armed before the camera resumes, so a dialog that returns to the
        // foreground scans again.
        this.previewView.decodeSingle(this.scanCallback);
        this.previewView.resume();
        this.previewView.getBarcodeView().getCameraInstance().getCameraSettings().setBarcodeSceneModeEnabled(true);
        MainThreadBus.register(this);
    }

    @Override
    public final void onPause() {

        super.onPause();
        // Undoes onResume in reverse order: the bus registration first, then the camera.
        MainThreadBus.unregister(this);
        this.previewView.pause();
    }
}
