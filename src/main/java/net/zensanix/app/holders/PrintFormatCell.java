/*
 * Shows a LabelFormat's unique key, format name and size in three text views, hiding a line when
 * its controlling value is null.
 */
package net.zensanix.app.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.zensanix.app.R;
import net.zensanix.model.batch.LabelFormat;

public final class PrintFormatCell extends CellHolder {

    protected TextView uniqueKeyView;
    protected TextView nameView;
    protected TextView sizeView;

    public PrintFormatCell(View root, LayoutInflater inflater) {
        super(root, inflater);
        uniqueKeyView = (TextView) root.findViewById(R.id.cell_print_format_unique_key);
        nameView = (TextView) root.findViewById(R.id.cell_print_format_name);
        sizeView = (TextView) root.findViewById(R.id.cell_print_format_size);
    }

    /**
     * Every call sets the visibility of all three views, so a recycled row keeps no lines from an
     * earlier format. labelFormat itself must not be null.
     */
    public void bind(LabelFormat labelFormat) {

        final String formatUniqueKey = labelFormat.name;
        final String formatName = labelFormat.formatName;

        // The format's name field is what appears as the unique key.
        if (formatUniqueKey != null) {
            uniqueKeyView.setText(labelFormat.name);
            uniqueKeyView.setVisibility(View.VISIBLE);
        } else {
            uniqueKeyView.setVisibility(View.GONE);
        }

        if (formatName != null) {
            nameView.setText(labelFormat.formatName);
            nameView.setVisibility(View.VISIBLE);
        } else {
            nameView.setVisibility(View.GONE);
        }

        if (formatName != null) {
            sizeView.setText(labelFormat.formatSize);
            sizeView.setVisibility(View.VISIBLE);
        } else {
            sizeView.setVisibility(View.GONE);
        }
    }
}
