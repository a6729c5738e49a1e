/*
 * Shows a full-screen camera dialog that decodes one barcode per button press and lets the user
 * adjust the quantity of an order line. Each decoded barcode is posted on MainThreadBus as a
 * ScanResult and tracked. ScanSelection events from the bus fill a detail view with the item's
 * description, SKU, price and quantity. Quantity edits from the buttons and the text field, and
 * removals, go to the hosting activity as a ModelListener, and each quantity edit is followed by a
 * CartUpdatedEvent. The order, the item and the detail view's visibility are saved in the
 * instance-state bundle and restored on recreation.
 */
package net.zensanix.scanui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.Locale;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.holders.ProductDetailsCell;
import net.zensanix.catalog.PriceInformationFactory;
import net.zensanix.data.PrinterTracker;
import net.zensanix.events2.CartUpdatedEvent;
import net.zensanix.helpers.MainThreadBus;
import net.zensanix.model.LabelItem;
import net.zensanix.model.Transaction;
import net.zensanix.repo.AppSettings;
import net.zensanix.repo.ModelListener;
import net.zensanix.scan.ScanResult;

/**
 * A dialog that scans barcodes with the camera and lets the user adjust the quantity of the scanned item.
 */
public class ContinuousScanFragment extends DialogFragment {

    /**
     * Handles each barcode recognised by the camera.
     */
    protected BarcodeCallback scanCallback = new BarcodeCallback() {

        // Runs once per decodeSingle call. After posting and tracking, it stops decoding and
        // re-enables the scan button, so the next barcode is read only after the user presses scan
        // again, while the overlay covers the preview.
        @Override
        public final void barcodeResult(BarcodeResult result) {

            // scan result is null so exit
            if(result.getText() == null) {
                return;
            }

            String normalised = result.getText();
            // The second ScanResult value and the tracked value are the barcode format's enum
            // name, such as QR_CODE, not the decoded content.
            String raw = result.getBarcodeFormat().toString();

            // Prepare the input event and post it to the listening activities.
            ScanResult input = new ScanResult(normalised, raw);
            MainThreadBus.post(input);

            // track the event for later introspection
            AppSettings settings = ZensaNixApp.appComponent.getSettings();
            PrinterTracker.Holder.getInstance().trackPrinterEvent(settings.getTrackingId(), "JourneyApps", "Camera Scan", raw);

            // show the overlay over the preview.
            hideView.setVisibility(View.VISIBLE);

            previewView.getBarcodeView().stopDecoding();

            scanButton.setEnabled(true);
        }

        @Override
        public final void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    /**
     * Camera preview with its decoder; onResume starts the camera and onPause pauses it.
     */
    private CompoundBarcodeView previewView;

    // UI elements.
    private Button stopButton;
    private Button scanButton;
    private Button removeButton;
    private Button scanAgainButton;
    public EditText quantityField;
    private Button incrementButton;
    private Button decrementButton;

    /**
     * Bundle keys under which onSaveInstanceState stores the order, the item and the detail view
     * visibility, read back in onCreateView.
     */
    private final String orderKey = "order_detail";
    private final String catalogKey = "catalog_item";
    private final String visibilityKey = "visibility";

    private View detailView;
    private View hideView;

    /**
     * Hosting activity, cast in onAttach; every quantity change and removal is sent through it.
     */
    private ModelListener listener;

    /**
     * Order line currently shown; it stays null until a ScanSelection with an order arrives, and
     * the text watcher ignores edits while it is null.
     */
    private LabelItem order;
    private Transaction catalogItem;

    private ProductDetailsCell itemView;
    private PriceInformationFactory calculator;

    /**
     * A required empty constructor for instantiating this fragment.
     */
    public ContinuousScanFragment() {

        // Settings are read at construction, so ZensaNixApp.appComponent must be set before this
        // fragment is instantiated.
        this.calculator = new PriceInformationFactory(ZensaNixApp.appComponent.getSettings());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Wires every button and restores any saved state; the detail view starts hidden until a
        // selection or the saved state shows it.
        View view = inflater.inflate(R.layout.fragment_continuous_soft_scan, container, false);

        this.itemView = new ProductDetailsCell(view);
        this.detailView = view.findViewById(R.id.order_detail_info_view);
        this.hideView = view.findViewById(R.id.view_hide_soft_scan);

        // Construct the scan window.
        previewView = view.findViewById(R.id.view_softScanPreview);
        stopButton = view.findViewById(R.id.button_StopSoftScan);
        scanButton = view.findViewById(R.id.button_scan);
        scanAgainButton = view.findViewById(R.id.button_scan_again);

        // Basic flow buttons.
        incrementButton = view.findViewById(R.id.button_increment);
        decrementButton = view.findViewById(R.id.button_decrement);
        removeButton = view.findViewById(R.id.button_remove);
        quantityField = view.findViewById(R.id.editText_quantity);

        // Handle button press events
        this.detailView.setVisibility(View.INVISIBLE);
        this.stopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                dismiss();
            }
        });

        // Rescan button handler.
        View.OnClickListener scanClickHandler = new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                // Hiding the overlay shows the preview again; decodeSingle arms the camera for one
                // more barcode, and the scan button stays disabled until barcodeResult enables it.
                hideView.setVisibility(View.INVISIBLE);
                previewView.decodeSingle(scanCallback);
                scanButton.setEnabled(false);
            }
        };

        this.scanButton.setOnClickListener(scanClickHandler);
        this.scanAgainButton.setOnClickListener(scanClickHandler);

        // Detail view button handlers.
        this.incrementButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Setting the text also fires the text watcher below, so the listener gets a
                // second update with the parsed field value and true as its third argument, and a
                // second CartUpdatedEvent is posted. Example: quantity 3 becomes 4 here, then the
                // watcher parses "4" and sends 4 again.
                listener.updateQuantity(order, order.quantity+1, false);
                quantityField.setText(Integer.toString(order.quantity));
                MainThreadBus.post(new CartUpdatedEvent());
            }
        });

        this.decrementButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Same sequence as increment with one less: quantity 3 goes to 2, then the watcher
                // parses "2" and sends it again.
                listener.updateQuantity(order, order.quantity-1, false);
                quantityField.setText(Integer.toString(order.quantity));
                MainThreadBus.post(new CartUpdatedEvent());
            }
        });

        this.removeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                // Only hides the detail view; the order field and the quantity text are left as
                // they are.
                listener.onRemove(order);
                detailView.setVisibility(View.INVISIBLE);
            }
        });

        // Add handlers for text change events
        this.quantityField.addTextChangedListener(new TextWatcher() {

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public final void afterTextChanged(Editable s) {

                // Edits made before any selection are ignored; otherwise the text is parsed, and
                // anything that is not a whole number counts as 0.
                if(order != null) {
                    listener.updateQuantity(order, parseQuantity(quantityField.getText().toString()), true);
                    MainThreadBus.post(new CartUpdatedEvent());
                }
            }
        });

        // On recreation the order and item come back from the bundle; the view is rebound and its
        // saved visibility reapplied only when both are present.
        if(savedInstanceState != null) {
            this.order = (LabelItem) savedInstanceState.getSerializable(this.orderKey);
            this.catalogItem = savedInstanceState.getParcelable(this.catalogKey);

            // Restore the detail view for the saved item.
            if(this.order != null && this.catalogItem != null) {
                bindItem(this.catalogItem);
                this.quantityField.setText(String.format(Locale.ENGLISH, "%d", this.order.quantity));
                this.detailView.setVisibility(savedInstanceState.getInt(this.visibilityKey));
            }
        }

        return view;
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {

        // For these puts, LabelItem must be Serializable and Transaction must be Parcelable; if no
        // selection has arrived yet, both are stored as null.
        super.onSaveInstanceState(bundle);

        // Persist details of the order.
        bundle.putSerializable(this.orderKey, this.order);

        // And the catalog information.
        bundle.putParcelable(this.catalogKey, this.catalogItem);

        // save the visibility of the detail view
        bundle.putInt(this.visibilityKey, this.detailView.getVisibility());
    }

    @Override
    public final void onStart() {

        super.onStart();
        // super.onStart() shows the dialog, so its window exists here; MATCH_PARENT in both
        // directions makes it fill the screen.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    /*
        Lifecycle callbacks.
     */

    @Override
    public final void onResume() {

        super.onResume();
        // A single decode is armed before the camera resumes, so a scan starts each time the
        // dialog returns to the foreground. Registering here and unregistering in onPause means
        // ScanSelection events arrive only while the dialog is resumed.
        this.previewView.decodeSingle(this.scanCallback);
        this.previewView.resume();
        this.previewView.getBarcodeView().getCameraInstance().getCameraSettings().setBarcodeSceneModeEnabled(true);
        MainThreadBus.register(this);
    }

    @Override
    public final void onPause() {

        super.onPause();
        MainThreadBus.unregister(this);
        this.previewView.pause();
    }

    /**
     * Otto picks this handler by its ScanSelection parameter type. The detail view is shown
     * whenever order is non-null, but the description, SKU, price and quantity are refreshed only
     * when the item is present too.
     */
    @Subscribe
    public void ContinuousSoftScanEvent(ScanSelection selection) {

        // copy the order and product details
        this.catalogItem = selection.catalogItem;
        this.order = selection.order;
        // The detail view is shown when the selection has an order, but it is bound only when both
        // an order and an item are present.
        this.detailView.setVisibility(this.order != null ? View.VISIBLE : View.INVISIBLE);

        if(this.order != null && this.catalogItem != null) {
            bindItem(this.catalogItem);
            this.quantityField.setText(String.format(Locale.ENGLISH, "%d", this.order.quantity));
            MainThreadBus.post(new CartUpdatedEvent());
        }
    }

    /**
     * The price is built from the order field, so callers set order first; it is skipped while the
     * fragment has no activity.
     */
    private void bindItem(Transaction selected) {
        this.itemView.setDescription(selected.description);
        this.itemView.setSku(selected.number);
        if (getActivity() != null) {
            itemView.bindPrice(calculator.createPriceInformation(order, selected, true));
        }
    }

    @Override
    public final void onAttach(Context context) {

        super.onAttach(context);
        // The host activity must implement ModelListener, or this cast throws ClassCastException
        // and the fragment cannot attach.
        this.listener = (ModelListener) context;
    }

    /**
     * Returns 0 for any text that Integer.parseInt rejects: "" and "1.5" give 0, "12" gives 12,
     * and a value beyond the int range such as "3000000000" also gives 0.
     */
    private static int parseQuantity(String result) {

        int quantity;
        try {

            quantity = Integer.parseInt(result);
        }
        catch(Exception e) {
            quantity = 0;
        }

        return quantity;
    }

    /**
     * Bus event handled by ContinuousSoftScanEvent; either field may be null, and the detail view
     * is bound only when both are set.
     */
    public static final class ScanSelection {
        public LabelItem order;
        public Transaction catalogItem;

        public ScanSelection(final LabelItem order, final Transaction catalogItem) {

            this.catalogItem = catalogItem;
            this.order = order;
        }
    }
}
