/*
 * Shows a list of strings as single-line text rows in the platform's simple_list_item_1 layout.
 */
package net.zensanix.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * An adapter for simple lists of strings.
 */
public final class SimpleStringAdapter extends GenericListAdapter<String> {
    /**
     * Creates an adapter for the given context.
     */
    public SimpleStringAdapter (Context context) {
        super(context);
    }

    @Override
    public final View getView (int position, View view, ViewGroup viewGroup) {
        String name = getItem(position);
        // A recycled view is reused without a tag check, because every row has the same layout.
        if (view == null)
            view = inflater.inflate(android.R.layout.simple_list_item_1, viewGroup, false);

        ((TextView) view.findViewById(android.R.id.text1)).setText(name);

        return view;
    }
}
