/*
 * Inflates header_cell under the given parent without attaching it, stores a new holder for its
 * title and button in the root's tag, and returns that holder. Unlike the recycling holders, from
 * always inflates a fresh view.
 */
package net.zensanix.app.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import net.zensanix.app.R;

public final class HeaderCell {

    public final TextView titleView;
    public final Button button;
    public View root;

    public static HeaderCell from(LayoutInflater inflater, ViewGroup parent) {
        final View root = inflater.inflate(R.layout.header_cell, parent, false);
        root.setTag(new HeaderCell(root));
        return (HeaderCell) root.getTag();
    }

    private HeaderCell(View root) {
        button = (Button) root.findViewById(R.id.cell_button);
        titleView = (TextView) root.findViewById(R.id.cell_title);
        this.root = root;
    }
}
