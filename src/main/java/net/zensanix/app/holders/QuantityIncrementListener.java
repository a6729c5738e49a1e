/*
 * Increment button handler for one LabelItem. It requests item.quantity plus one from the
 * ModelListener, then shows the resulting item.quantity in the cell.
 */
package net.zensanix.app.holders;

import android.view.View;

import net.zensanix.model.LabelItem;
import net.zensanix.repo.ModelListener;

public final class QuantityIncrementListener implements View.OnClickListener {

    final CellInflater cellInflater;
    final ModelListener listener;
    final LabelItem item;
    final QuantityEditCell cell;

    public QuantityIncrementListener(CellInflater cellInflater,
                                     ModelListener listener,
                                     LabelItem item, QuantityEditCell cell) {
        this.cellInflater = cellInflater;
        this.listener = listener;
        this.item = item;
        this.cell = cell;
    }

    @Override public void onClick(View v) {
        listener.updateQuantity(item, item.quantity + 1, false);
        cell.setQuantity(item.quantity);
        // Marks the field valid, clearing any red left by earlier invalid typing, because the
        // field now holds the model's value.
        cell.setQuantityValid(true);
    }
}
