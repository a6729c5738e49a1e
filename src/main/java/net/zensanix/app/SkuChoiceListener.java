/*
 * Handles a tap in the chooser shown when one entered code matches several SKUs, and fills the
 * speed-entry form with the chosen SKU's item, unit variants and existing order line.
 */
package net.zensanix.app;

import android.content.DialogInterface;

import java.util.List;
import java.util.Map;

import net.zensanix.app.adapters.SpeedEntryAdapter;
import net.zensanix.model.LabelItem;
import net.zensanix.model.Transaction;

final class SkuChoiceListener implements DialogInterface.OnClickListener {
    final SpeedEntryDialog outer;
    final SpeedEntryAdapter adapter;
    final Map map;

    SkuChoiceListener(SpeedEntryDialog speedEntryDialog, SpeedEntryAdapter speedEntryAdapter, Map map) {
        this.outer = speedEntryDialog;
        this.adapter = speedEntryAdapter;
        this.map = map;
    }

    @Override
	public final void onClick(DialogInterface dialogInterface, int which) {
        final String sku = (String)this.adapter.getItem(which);
        final Transaction itemFound = this.outer.itemRepository.findItemBySku(sku);
        // The map is the SKU-to-results grouping built in processEntry, so this holds every unit
        // variant returned for the chosen SKU.
        final List units = (List)this.map.get(sku);
        final LabelItem existingItem = outer.orderManager.findDetailBySku(outer.currentOrder, sku);
        this.outer.showItem(itemFound, existingItem, units);
    }
}
