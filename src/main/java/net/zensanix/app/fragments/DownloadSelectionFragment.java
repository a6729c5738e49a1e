/*
 * Shows a checkable list of resources and hands the checked ones to the host activity when the
 * download button is pressed. onAttach keeps the host as listener when it implements
 * DownloadSelectionListener and builds the adapter, whose rows read and write the shared
 * selections map keyed by Resource. Each checkbox change updates that map and enables the download
 * button only while at least one entry is true. onCreateView fills the adapter from items, so
 * items has to be set before the view is created.
 */
package net.zensanix.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.adapters.GenericListAdapter;
import net.zensanix.helpers.Resource;
import net.zensanix.repo.AppSettings;

public final class DownloadSelectionFragment extends Fragment {

    public AppSettings appService = ZensaNixApp.appComponent.getAppContext();
    DownloadSelectionListener listener;
    /**
     * LinkedHashMap keeps the order in which each resource was first toggled, which is the order
     * the selected list is built in; re-checking a resource keeps its first position.
     */
    LinkedHashMap<Resource, Boolean> selections = new LinkedHashMap<>();
    /**
     * Read by onCreateView and getView, so the caller has to assign it before the view is created.
     */
    public List<Resource> items;
    Button downloadButton;

    private GenericListAdapter<Resource> adapter;

    public static DownloadSelectionFragment newInstance() {
        Bundle args = new Bundle();
        DownloadSelectionFragment fragment = new DownloadSelectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof DownloadSelectionListener) {
            listener = (DownloadSelectionListener) context;
        }

        // The adapter is built here because it needs the attached context; onCreateView then fills
        // it.
        adapter = new GenericListAdapter<Resource>(context) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                final Resource resource = getItem(position);
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.fragment_download_selection, parent, false);
                    convertView.setTag(new ResourceRowHolder(convertView));
                }

                ResourceRowHolder row = (ResourceRowHolder) convertView.getTag();
                row.text.setText(items.get(position).getFileName());
                // Clears the recycled row's old listener first, so the setChecked below cannot
                // write this row's state into a different resource's entry.
                row.checkBox.setOnCheckedChangeListener(null);
                // Resources never toggled have no map entry, and Boolean.TRUE.equals treats that
                // null as unchecked.
                row.checkBox.setChecked(Boolean.TRUE.equals(selections.get(resource)));
                row.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        // Unchecking stores false instead of removing the entry, so
                        // containsValue(true) below reflects only checked resources.
                        selections.put(resource, isChecked);
                        // the download button is enabled only while some resource is checked
                        if (!selections.containsValue(true)) {
                            downloadButton.setEnabled(false);
                        } else {
                            downloadButton.setEnabled(true);
                        }
                    }
                });
                return row.view;
            }

            final class ResourceRowHolder {
                View view;
                TextView text;
                CheckBox checkBox;

                ResourceRowHolder(View view) {
                    this.view = view;
                    text = (TextView) view.findViewById(R.id.textView6);
                    checkBox = (CheckBox) view.findViewById(R.id.checkBox);
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_download_list, container, false);
        ListView downloadList = (ListView) v.findViewById(R.id.ListView_downloads);

        adapter.setItems(items);
        downloadList.setAdapter(adapter);
        downloadButton = (Button) v.findViewById(R.id.btn_download);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Resource> selected = new ArrayList<>();
                // Only resources that were toggled at least once are in the map; untouched ones
                // are never selected.
                for (Resource resource : selections.keySet()) {
                    // Every value was put by a checkbox as true or false, so unboxing here never
                    // meets null.
                    if (selections.get(resource)) {
                        selected.add(resource);
                    }
                }
                listener.onDownloadSelected(selected);
                // The list is emptied after the callback returns, so a listener has to copy
                // anything it needs to keep.
                selected.clear();
            }
        });
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface DownloadSelectionListener {

        /**
         * Receives the checked resources in the order they were first toggled.
         */
        void onDownloadSelected(List<Resource> selected);
    }
}
