/*
 * Lists the search filters saved for one customer, giving each row the host's StatusListener and
 * the customer's "Order" catalog. newInstance puts the customer into the arguments, onCreate reads
 * it back and opens the catalog, and onCreateView loads the customer's filters with a greenDAO
 * query and hands them to CategoryAdapter2. The host must implement StatusListener, because
 * onAttach casts to it unconditionally.
 */
package net.zensanix.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import net.zensanix.app.R;
import net.zensanix.app.adapters.CategoryAdapter2;
import net.zensanix.dao.impls.CatalogDatabase;
import net.zensanix.dao.impls.UserDatabase;
import net.zensanix.model.Customer;
import net.zensanix.model.SearchFilterDao;
import net.zensanix.repo.StatusListener;

public class LabelBatchFilterFragment extends Fragment {
    public static final String TAG = "m";

    private StatusListener listener;
    private Customer customer;
    private CatalogDatabase catalog;
    private ListView listView;

    public static LabelBatchFilterFragment newInstance(Customer customer) {

        Bundle args = new Bundle();
        args.putParcelable("PARAM_CUSTOMER", customer);
        LabelBatchFilterFragment fragment = new LabelBatchFilterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity does not implement
        // StatusListener.
        listener = (StatusListener) context;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments come from newInstance; the customer is stored under "PARAM_CUSTOMER".
        if (args != null) {
            customer = args.getParcelable("PARAM_CUSTOMER");
        }
        // The catalog is always opened with the "Order" type here.
        catalog = CatalogDatabase.openCatalog(customer, "Order");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_label_batch_edit_search_filter_tab, container, false);

        listView = (ListView) v.findViewById(R.id.listview);
        Context context = getContext();
        UserDatabase userDatabase = UserDatabase.getInstance();
        // search filters stored for this customer
        org.greenrobot.greendao.query.QueryBuilder query = org.greenrobot.greendao.query.QueryBuilder.internalCreate(userDatabase.getSession().searchFilterDao);
        query.where(SearchFilterDao.Properties.custId.eq(customer.custId));
        // The query result is copied into a fresh list that the adapter takes over.
        ArrayList searchFilters = new ArrayList<>(query.build().list());
        CategoryAdapter2 optionAdapter = new CategoryAdapter2(context, searchFilters, listener, catalog);
        listView.setAdapter(optionAdapter);

        return v;
    }
}
