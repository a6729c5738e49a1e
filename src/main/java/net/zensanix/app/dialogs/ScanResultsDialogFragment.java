/*
 * Lets the user pick one of several scanned transactions from a list, hands the pick to the host
 * when the host implements ScanResultListener, then closes. newInstance puts the transactions in
 * the arguments. onCreate builds the ScannedCatalogAdapter from them and from the static
 * resultsByCode map, and onCreateDialog attaches that adapter to the list. The static find and
 * dismiss helpers and show all use the same TAG.
 */
package net.zensanix.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.MapsKt;

import net.zensanix.app.R;
import net.zensanix.app.adapters.ScannedCatalogAdapter;
import net.zensanix.app.dialog.DialogExtensionsKt;
import net.zensanix.app.dialog.DialogMetric;
import net.zensanix.model.OrderInfo;
import net.zensanix.model.Transaction;

@SuppressWarnings({"WeakerAccess","unused"})
public class ScanResultsDialogFragment extends DialogFragment implements ScannedCatalogAdapter.CatalogItemListener {
    public static final String TAG = "q";
    // Shared by all instances and handed to each adapter in onCreate. A null value there gives the
    // adapter an empty map instead.
    public static Map<String, List<OrderInfo>> resultsByCode = new HashMap<String, List<OrderInfo>>();
    private ScannedCatalogAdapter adapter;
    private ScanResultListener listener;

    public ScanResultsDialogFragment() {
    }

    public static ScanResultsDialogFragment newInstance(ArrayList<Transaction> items) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("SCAN_RESULTS", items);
        ScanResultsDialogFragment frag = new ScanResultsDialogFragment();
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built in onCreate, before onCreateDialog, which needs it for the list.
        adapter = new ScannedCatalogAdapter(requireContext(), this);
        adapter.itemFieldMap = ScanResultsDialogFragment.resultsByCode == null ? MapsKt.<String, List<OrderInfo>>emptyMap() : ScanResultsDialogFragment.resultsByCode;
        adapter.setItems(getArguments().<Transaction>getParcelableArrayList("SCAN_RESULTS"));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.setTitle(R.string.multiple_packs_available);
        // The content has to be set before findViewById, which searches the dialog's content.
        dialog.setContentView(R.layout.dialog_scan_search);

        ListView searchResult = (ListView) dialog.findViewById(R.id.listview_dialog_scan_search);
        searchResult.setAdapter(adapter);

        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Unlike the login dialog, a host without ScanResultListener is accepted. A pick is then
        // only followed by dismissal.
        if (context instanceof ScanResultListener) {
            listener = (ScanResultListener) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DialogExtensionsKt.setDisplayMetrics(getDialog(), new DialogMetric.FractionMetric(), new DialogMetric.WrapContentMetric());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public static ScanResultsDialogFragment find(FragmentManager manager) {
        return (ScanResultsDialogFragment) manager.findFragmentByTag(TAG);
    }

    public void show(FragmentManager manager) {
        FragmentTransaction tx = manager.beginTransaction();
        tx.add(this, TAG);
        // commitNow adds the fragment synchronously, so find returns it as soon as show returns.
        tx.commitNow();
    }

    // Does nothing when no fragment carries TAG.
    public static void dismiss(FragmentManager manager) {
        Fragment instance = manager.findFragmentByTag(TAG);
        if (instance != null) {
            FragmentTransaction tx = manager.beginTransaction();
            tx.remove(instance);
            tx.commitNow();
        }
    }

    @Override
    public void onItemSelected(Transaction pick) {
        if (listener != null) {
            listener.onScanResultSelected(pick);
        }
        dismiss();
    }

    public interface ScanResultListener {
        void onScanResultSelected(Transaction pick);
    }

}
