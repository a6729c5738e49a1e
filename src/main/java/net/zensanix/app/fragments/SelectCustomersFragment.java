/*
 * Lets the user pick customers from a list passed in the arguments, with text filtering,
 * select-all and select-none actions, and OK or Cancel reported to the host. Checks live in one
 * map keyed by custId, shared by the row checkboxes, the bulk menu and the OK handler, so a check
 * survives when filtering hides and shows a row again. The OK button is enabled only while at
 * least one customer is checked. The instance is retained across configuration changes, so
 * customers and selections outlast a rebuilt view.
 */
package net.zensanix.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zensanix.app.BaseTextWatcher;
import net.zensanix.app.R;
import net.zensanix.app.adapters.GenericListAdapter;
import net.zensanix.model.Customer;

public final class SelectCustomersFragment extends Fragment {

    private SelectCustomersListener listener;
    private ArrayList<Customer> customers;
    private GenericListAdapter<Customer> adapter;
    /**
     * get returns false for unknown keys, so callers can unbox the result in an if without a null
     * check; get of an unseen custId gives false.
     */
    private Map<String, Boolean> selections = new HashMap<String, Boolean>() {
        @Override
        public Boolean get(Object key) {
            Boolean value = super.get(key);
            if (value == null) {
                value = false;
            }
            return value;
        }
    };
    private EditText searchField;
    private Button okButton, cancelButton;
    private ImageView actionsIcon;
    ListView customerListView;

    public static SelectCustomersFragment newInstance(ArrayList<Customer> customers) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("CUSTOMER_LIST", customers);
        SelectCustomersFragment fragment = new SelectCustomersFragment();
        // A retained instance is not recreated on configuration changes, so the selections map
        // survives while only the view is rebuilt.
        fragment.setRetainInstance(true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is only set when the host implements SelectCustomersListener.
        if (context instanceof SelectCustomersListener) {
            listener = (SelectCustomersListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        customers = bundle.getParcelableArrayList("CUSTOMER_LIST");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_select_customers, container, false);
        searchField = (EditText) view.findViewById(R.id.editTextSearch);
        customerListView = (ListView) view.findViewById(R.id.listViewCustomers);
        cancelButton = (Button) view.findViewById(R.id.buttonCancel);
        okButton = (Button) view.findViewById(R.id.buttonOk);

        actionsIcon = (ImageView) view.findViewById(R.id.textViewActions);
        // The bulk actions menu is anchored to the actions icon and opened by the click listener
        // below.
        final PopupMenu menu = new PopupMenu(getActivity(), actionsIcon);
        MenuInflater menuInflater = menu.getMenuInflater();
        menuInflater.inflate(R.menu.bulk_checkbox_actions, menu.getMenu());
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menuItemSelectAll:
                        // Marks every customer, including those currently hidden by the search
                        // filter.
                        for (Customer customer : customers) {
                            selections.put(customer.custId, true);
                        }
                        okButton.setEnabled(true);
                        // Redraws the rows so their checkboxes re-read the selections map.
                        adapter.notifyDataSetChanged();
                        break;
                    case R.id.menuItemSelectNone:
                        for (Customer customer : customers) {
                            selections.put(customer.custId, false);
                        }
                        // Select none clears every customer, so OK can be disabled without
                        // counting.
                        okButton.setEnabled(false);
                        adapter.notifyDataSetChanged();
                        break;
                }
                // Returns true for every menu item, so each click counts as consumed.
                return true;
            }
        });

        actionsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.show();
            }
        });

        searchField.addTextChangedListener(new BaseTextWatcher() {
            @Override
            public void onTextChanged(String s) {
                // An empty query shows the full list again; row checks are unaffected because they
                // live in selections.
                if (s == null || s.isEmpty()) {
                    adapter.setItems(customers);
                } else {
                    List<Customer> results = new ArrayList<>();
                    for (Customer customer : customers) {
                        // Matching is case-insensitive on both custId and name: "ab" matches
                        // custId "AB12" as well as a customer named "Tabby".
                        s = s.toLowerCase();
                        if (customer.custId.toLowerCase().contains(s)
                                || customer.name.toLowerCase().contains(s)) {
                            results.add(customer);
                        }
                    }
                    adapter.setItems(results);
                }
            }
        });

        // The text watcher above reads this field only when text changes, so it is assigned here
        // before any filtering can run.
        adapter = new GenericListAdapter<Customer>(getContext()) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                final Customer item = getItem(position);
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.cell_name_with_checkbox, parent, false);
                    convertView.setTag(new CheckboxRowHolder(convertView));
                }

                CheckboxRowHolder row = (CheckboxRowHolder) convertView.getTag();
                row.text.setText(String.format("%s (%s)", item.name, item.custId));
                // The listener is bound before setChecked below, so setChecked fires it for this
                // row's own customer and writes back the value just read, leaving selections
                // unchanged.
                row.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        // Checking enables OK at once; unchecking recounts over all customers, so
                        // with two checked and one unchecked the count is 1 and OK stays enabled.
                        if (isChecked) {
                            selections.put(item.custId, true);
                            okButton.setEnabled(true);
                        } else {
                            selections.put(item.custId, false);
                            int selectCount = 0;
                            for (Customer customer : customers) {
                                // Customers never toggled read as false through the map's default
                                // get.
                                if (selections.get(customer.custId)) {
                                    selectCount++;
                                }
                            }
                            okButton.setEnabled(selectCount > 0);
                        }
                    }
                });

                // Restores this row's state from selections, since recycled rows still carry the
                // previous customer's check.
                row.checkBox.setChecked(selections.get(item.custId));

                return row.view;
            }

            final class CheckboxRowHolder {
                View view;
                TextView text;
                CheckBox checkBox;

                CheckboxRowHolder(View view) {
                    this.view = view;
                    text = (TextView) view.findViewById(R.id.textView);
                    checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                }
            }
        };
        adapter.setItems(customers);
        customerListView.setAdapter(adapter);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSelectionCancelled();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected customers are collected in the order of the original list, including
                // ones hidden by the current search text.
                ArrayList<Customer> selectedCustomers = new ArrayList<>();
                for (Customer customer : customers) {
                    if (selections.get(customer.custId)) {
                        selectedCustomers.add(customer);
                    }
                }
                listener.onCustomersSelected(selectedCustomers);
            }
        });
        // Starts disabled; the checkbox handler and the select-all action enable it.
        okButton.setEnabled(false);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * The host implements this to receive the chosen customers or a cancel from the buttons.
     */
    public interface SelectCustomersListener {
        void onCustomersSelected(ArrayList<Customer> customers);

        void onSelectionCancelled();
    }
}
