/*
 * Connects a quantity editor's typing and submit events for one LabelItem to
 * ModelListener.updateQuantity. It then recolours or rewrites the cell from the item's quantity
 * after each update.
 */
package net.zensanix.app.holders;

import net.zensanix.model.LabelItem;
import net.zensanix.repo.ModelListener;

public final class QuantityChangeListener implements QuantityEditCell.QuantityListener {

    final CellInflater cellInflater;
    final ModelListener listener;
    final LabelItem item;
    final QuantityEditCell cell;

    public QuantityChangeListener(CellInflater cellInflater,
                                  ModelListener listener,
                                  LabelItem item,
                                  QuantityEditCell cell) {
        this.cellInflater = cellInflater;
        this.listener = listener;
        this.item = item;
        this.cell = cell;
    }

    /**
     * While typing, true is passed as the third argument. The text turns red when item.quantity
     * after the update differs from what was typed. Text that fails to parse arrives here as -1.
     */
    @Override public void onQuantityChanged(int newQuantity) {
        listener.updateQuantity(item, newQuantity, true);
        cell.setQuantityValid(newQuantity == item.quantity);
    }

    /**
     * On submit, the field is rewritten with item.quantity after the update and marked valid,
     * replacing whatever the user typed.
     */
    @Override public void onQuantitySubmitted(int newQuantity) {
        listener.updateQuantity(item, newQuantity, false);
        cell.setQuantity(item.quantity);
        cell.setQuantityValid(true);
    }
}
