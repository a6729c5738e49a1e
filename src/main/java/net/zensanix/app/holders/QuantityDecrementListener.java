/*
 * Decrement button handler for one LabelItem. It asks the ModelListener for one less than the
 * current item.quantity, then writes item.quantity back into the cell.
 */
package net.zensanix.app.holders;

import android.view.View;

import net.zensanix.model.LabelItem;
import net.zensanix.repo.ModelListener;

public final class QuantityDecrementListener implements View.OnClickListener {

    final CellInflater cellInflater;
    final ModelListener listener;
    final LabelItem item;
    final QuantityEditCell cell;

    public QuantityDecrementListener(CellInflater cellInflater,
                                     ModelListener listener,
                                     LabelItem item,
                                     QuantityEditCell cell) {
        this.cellInflater = cellInflater;
        this.listener = listener;
        this.item = item;
        this.cell = cell;
    }

    @Override public void onClick(View v) {
        // The field is refreshed from item.quantity rather than from the requested value, so it
        // shows what the model kept. The validity colour is left unchanged.
        listener.updateQuantity(item, item.quantity - 1, false);
        cell.setQuantity(item.quantity);
    }
}
