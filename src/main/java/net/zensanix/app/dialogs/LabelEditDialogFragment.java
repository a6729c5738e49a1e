/*
 * Shows a dialog for editing the field values of one BatchLabel, then saving it, adding it to a
 * batch or printing it. newInstance puts the label and an already-in-batch flag into the
 * arguments. onCreateView reads them, wires the buttons and hands the label to a
 * LabelFormatAdapter that lists its fields. The adapter reports each edit back through
 * setFieldValue, which writes the value into the adapter's label and enables save and print only
 * while the listed cells are valid. onPause copies the edited label back into the arguments, so a
 * rebuilt view starts from the edits.
 */
package net.zensanix.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import java.util.Collections;

import io.reactivex.android.schedulers.AndroidSchedulers;
import app.net.printing.domain.printer.Printer;
import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.adapters.LabelFormatAdapter;
import net.zensanix.app.dialog.DialogExtensionsKt;
import net.zensanix.app.dialog.DialogMetric;
import net.zensanix.app.holders.LabelFieldCell;
import net.zensanix.helpers.MainThreadBus;
import net.zensanix.model.batch.Batch;
import net.zensanix.model.batch.BatchLabel;
import net.zensanix.model.batch.BatchManager;
import net.zensanix.model.batch.events.LabelBatchUpdatedEvent;
import net.zensanix.customers.repository.SqliteAssortmentRepository;
import net.zensanix.catalog.Assortment;
import net.zensanix.printing.managers.IPrinterManager;
import net.zensanix.printing.observers.PrinterErrorObserver;
import net.zensanix.repo.AppSettings;
import net.zensanix.repo.TwoStringListener;

public class LabelEditDialogFragment extends DialogFragment implements TwoStringListener {

    public static final String TAG = "k";
    /**
     * Read once when the fragment is constructed. It supplies the label format name shown at the
     * top and the customer used when printing.
     */
    private final AppSettings session = ZensaNixApp.appComponent.appSettings();
    LabelFormatAdapter fieldAdapter = null;
    private ListView fieldList = null;
    private Button printButton;
    private Button saveButton;
    private boolean alreadyInBatch;

    public static LabelEditDialogFragment newInstance(BatchLabel label, boolean alreadyInBatch) {
        Bundle args = new Bundle();
        args.putSerializable("PARAM_LABEL", label);
        args.putBoolean("PARAM_ALREADY_IN_BATCH", alreadyInBatch);

        LabelEditDialogFragment frag = new LabelEditDialogFragment();
        frag.setArguments(args);

        return frag;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Relies on onCreateView having run, because fieldAdapter is only assigned there.
        getArguments().putSerializable("PARAM_LABEL", fieldAdapter.label);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must be requested before the dialog gets its content, which happens later when the view
        // from onCreateView is attached.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final BatchLabel label = (BatchLabel) getArguments().getSerializable("PARAM_LABEL");
        // newInstance puts no PARAM_BATCH entry. Unless another caller adds one to the arguments,
        // batch is null and saving takes the LabelBatchDialog path.
        final Batch batch = (Batch) getArguments().getSerializable("PARAM_BATCH");
        View root = inflater.inflate(R.layout.fragment_label_edit, null);

        TextView format = (TextView) root.findViewById(R.id.view_formatId);
        format.setText(session.getLabelFormat().name);

        printButton = (Button) root.findViewById(R.id.button_print_label_now);
        saveButton = (Button) root.findViewById(R.id.button_positive_action);
        View cancelButton = root.findViewById(R.id.button_negative_action);

        alreadyInBatch = getArguments().getBoolean("PARAM_ALREADY_IN_BATCH");
        if (alreadyInBatch) {
            // when editing a label that is already in a batch, save writes the changes back to it.
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BatchManager manager = BatchManager.INSTANCE;
                    BatchLabel label = fieldAdapter.label;

                    // Fields are written to the database only for a non-zero labelId. The update
                    // event is posted and the dialog closed either way, and the event carries
                    // null.
                    if (label.labelId != 0)
                        manager.database.saveLabelFields(label);

                    MainThreadBus.post(new LabelBatchUpdatedEvent(null));
                    dismiss();
                }
            });
        } else {
            // otherwise the label is added to the given batch, or the user picks a batch for it
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //If virtual keyboard is visible, dismiss it.
                    View view = getDialog().getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                    }

                    // The dialog is dismissed after either branch. When no batch was given,
                    // LabelBatchDialog is shown on the parent fragment manager first, so it is not
                    // tied to this fragment, which is being removed.
                    if (batch != null) {
                        BatchManager.INSTANCE.addLabelToBatch(fieldAdapter.label, batch);
                    } else {
                        LabelBatchDialog.newInstance(fieldAdapter.label).show(getParentFragmentManager(), "dialog");
                    }

                    dismiss();
                }
            });
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //If virtual keyboard is visible, dismiss it.
                View view = getDialog().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                }
                dismiss();
            }

        });


        // Looks the view up again by id. It is the same view already held in printButton.
        root.findViewById(R.id.button_print_label_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Printer printer = ZensaNixApp.appComponent.printerProvider().getPrinter();

                // With no printer from the provider, a short toast is shown and nothing is sent.
                if (printer == null) {
                    Toast.makeText(
                            requireContext(),
                            R.string.no_printer_connected,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                IPrinterManager printerManager = ZensaNixApp.appComponent.printerManager(printer);
                // The assortment date printed on the label comes from the current customer's "Order"
                // assortment.
                Assortment assortment = new SqliteAssortmentRepository(requireContext()).findAssortment(session.getCustomer(), "Order");
                // fetchHistory gets a one-item list holding the edited label, plus the
                // assortment's lastDownloadedTime. Results are observed on the main thread, so
                // PrinterErrorObserver runs on the UI thread with the fragment's context.
                printerManager.fetchHistory(Collections.singletonList(fieldAdapter.label), assortment.lastDownloadedTime).observeOn(AndroidSchedulers.mainThread()).subscribe(new PrinterErrorObserver(requireContext()));
            }
        });


        // The label follows the two save modes: Save when editing inside a batch, Add to batch
        // otherwise.
        saveButton.setText(alreadyInBatch ? R.string.dialog_save : R.string.add_to_batch);

        // The adapter gets this fragment as its TwoStringListener, which is how field edits reach
        // setFieldValue.
        fieldAdapter = new LabelFormatAdapter(requireContext(), label, this);
        fieldList = (ListView) root.findViewById(R.id.label_edit_field_list);
        fieldList.setAdapter(fieldAdapter);

        return root;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume, passing a FractionMetric and a WrapContentMetric to
        // setDisplayMetrics.
        DialogExtensionsKt.setDisplayMetrics(getDialog(), new DialogMetric.FractionMetric(), new DialogMetric.WrapContentMetric());
    }

    /**
     * Called by the adapter for each field edit. Validity is checked across the ListView's current
     * child views, each tagged with its LabelFieldCell. The first invalid cell stops the scan and
     * disables both save and print, so one bad field is enough to block them. With no child views,
     * both buttons are enabled.
     */
    @Override
    public void setFieldValue(String field, String value) {
        fieldAdapter.label.putValue(field, value);
        boolean enabled = true;
        for (int i = 0, max = fieldList.getChildCount(); i < max; i++) {
            LabelFieldCell cell = (LabelFieldCell) fieldList.getChildAt(i).getTag();
            if (cell.valueEdit.isValid() == false) {
                enabled = false;
                break;
            }
        }
        saveButton.setEnabled(enabled);
        printButton.setEnabled(enabled);
    }


}
