/*
 * Displays a fixed array of Choice objects as single-line text rows that show each label, and
 * finds a choice's position by its value.
 */
package net.zensanix.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.zensanix.options.Choice;

/**
 * Allows an array of {@link net.zensanix.options.Choice} objects to be displayed in a list.
 */
public final class ItemArrayAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    private Choice[] items = new Choice[0];

    /**
     * Creates an adapter for passed array.
     */
    public ItemArrayAdapter (Context context, Choice[] options) {
        inflater = LayoutInflater.from(context);
        this.items = options;
    }

    /**
     * Compares by getValue with equals, not by identity, and returns the first match, or -1 when
     * there is none; the passed choice and its value must not be null.
     */
    public final int indexOf (Choice ch) {
        for (int i = 0; i < this.items.length; i++) {
            if (ch.getValue().equals(items[i].getValue()))
                return i;
        }
        return -1;
    }

    @Override
    public final int getCount () {
        return items.length;
    }

    @Override
    public final Object getItem (int position) {
        return items[position];
    }

    @Override
    public final long getItemId (int position) {
        // Every row has id 0.
        return 0;
    }

    @Override
    public final View getView (int position, View convertView, ViewGroup parent) {
        Choice option = (Choice) getItem(position);
        // Recycled views are reused as they are, since every row uses the same built-in layout.
        if (convertView == null)
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);

        ((TextView) convertView.findViewById(android.R.id.text1)).setText(option.getLabel());

        return convertView;
    }
}
