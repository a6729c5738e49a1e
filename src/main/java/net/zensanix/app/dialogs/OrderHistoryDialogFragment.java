/*
 * Shows a table of past orders for one SKU, read from the current customer's database. newInstance
 * stores the SKU in the arguments. onCreateDialog reads it back, loads getOrderHistory for it into
 * a TableAdapter on a TableFixHeaders view, and puts the SKU into the title.
 */
package net.zensanix.app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.inqbarna.tablefixheaders.TableFixHeaders;

import java.util.List;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.adapters.TableAdapter;
import net.zensanix.app.fragments.SizedDialogFragment;
import net.zensanix.dao.impls.CustomerDatabase;
import net.zensanix.model.OrderInfo;
import net.zensanix.repo.AppSettings;

/**
 * Dialog showing the order history of a SKU
 */
@SuppressWarnings("WeakerAccess")
public class OrderHistoryDialogFragment extends SizedDialogFragment {
    public static final String TAG = "o";
    private TableFixHeaders historyTable = null;

    public OrderHistoryDialogFragment() {
    }

    public static OrderHistoryDialogFragment newInstance(String sku) {
        Bundle args = new Bundle();
        args.putString("Sku", sku);

        OrderHistoryDialogFragment f = new OrderHistoryDialogFragment();
        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        AppSettings session = ZensaNixApp.appComponent.appSettings();

        Bundle args = getArguments();

        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.activity_order_history_review, null);

        String sku = null;

        // A missing bundle or Sku entry requests dismissal. dismiss() only requests removal and
        // does not end this method, so the rest of it runs in either case.
        if (args == null) {
            dismiss();
        } else {
            sku = args.getString("Sku", null);
        }

        if (sku == null) {
            dismiss();
        }

        // Opened for the customer id held in AppSettings each time the dialog is built.
        CustomerDatabase customerDao = CustomerDatabase.openCustomer(session.getCustomerId());
        List<OrderInfo> historyList = customerDao.getOrderHistory(sku);

        TableAdapter adapter = new TableAdapter(requireActivity(), historyList);
        historyTable = (TableFixHeaders) view.findViewById(R.id.order_history_list);
        historyTable.setAdapter(adapter);

        AlertDialog.Builder menuBuilder = new AlertDialog.Builder(requireActivity());
        // orderHistoryDialog_title is a format string that takes the SKU as its argument.
        menuBuilder.setTitle(requireActivity().getString(R.string.orderHistoryDialog_title, sku));
        menuBuilder.setView(view);

        menuBuilder.setNegativeButton(R.string.dialog_dismiss, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        AlertDialog ad = menuBuilder.create();
        // The sizing helper inherited from SizedDialogFragment is applied to the built dialog
        // before it is returned.
        setDialogWidth(ad);
        return ad;
    }

}
