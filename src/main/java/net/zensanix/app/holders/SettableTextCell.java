/*
 * CellHolder around a single cell_text TextView, with setText as a pass-through so callers can
 * update the text without handling the view.
 */
package net.zensanix.app.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.zensanix.app.R;

public final class SettableTextCell extends CellHolder {

    public final TextView textView;

    public SettableTextCell(View root, LayoutInflater inflater) {
        super(root, inflater);
        textView = (TextView) root.findViewById(R.id.cell_text);
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
