/*
 * Holds the description text and actions view of a batch label row. It reuses the holder stored in
 * a recycled row's tag, or inflates cell_label_batch and tags the new root with a fresh holder.
 */
package net.zensanix.app.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.zensanix.app.R;

public class BatchLabelCell extends CellHolder {

    public static final String TAG = "i";

    public final TextView descriptionView;
    public final View actionsView;

    private BatchLabelCell(View root, LayoutInflater inflater) {
        super(root, inflater);
        descriptionView = (TextView) root.findViewById(R.id.textView_description);
        actionsView = root.findViewById(R.id.cell_actions_button);
    }

    public static BatchLabelCell from(LayoutInflater inflater, View convertView, ViewGroup parent) {
        // A convertView whose tag is already this holder is returned as is. A null view, or one
        // tagged with anything else, falls through to a new inflation.
        if (convertView != null && convertView.getTag() instanceof BatchLabelCell) {
            return (BatchLabelCell) convertView.getTag();
        }
        final View root = inflater.inflate(R.layout.cell_label_batch, parent, false);

        // Create the recycled view
        BatchLabelCell recycledView = new BatchLabelCell(root, inflater);
        root.setTag(recycledView);

        return recycledView;
    }
}
