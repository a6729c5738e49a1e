/*
 * CellHolder exposing the single cell_text TextView of its row, whose text callers set directly.
 */
package net.zensanix.app.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.zensanix.app.R;

public final class TextCell extends CellHolder {
    public final TextView textView;

    public TextCell(View root, LayoutInflater inflater) {
        super(root, inflater);
        textView = (TextView) root.findViewById(R.id.cell_text);
    }
}
