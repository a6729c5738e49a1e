/*
 * Click handler fixed to one LabelItem at construction. Each click hands that same item to
 * ModelListener.onRemove, so a view reused for another item needs a new instance.
 */
package net.zensanix.app.holders;

import android.view.View;

import net.zensanix.model.LabelItem;
import net.zensanix.repo.ModelListener;

public final class ListItemClickListener implements View.OnClickListener {

    final CellInflater cellInflater;
    final ModelListener listener;
    final LabelItem item;

    public ListItemClickListener(CellInflater cellInflater,
                                 ModelListener listener,
                                 LabelItem item) {
        this.cellInflater = cellInflater;
        this.listener = listener;
        this.item = item;
    }

    @Override public void onClick(View v) {
        listener.onRemove(item);
    }
}
