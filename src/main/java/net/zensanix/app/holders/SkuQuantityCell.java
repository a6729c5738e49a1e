/*
 * Display row holder that finds the SKU and quantity text views in the root once and exposes them
 * together with the root.
 */
package net.zensanix.app.holders;

import android.view.View;
import android.widget.TextView;

import net.zensanix.app.R;

public final class SkuQuantityCell {

    public TextView skuView, quantityView;
    public View root;

    public SkuQuantityCell(View root) {
        skuView = (TextView) root.findViewById(R.id.textView_sku);
        quantityView = (TextView) root.findViewById(R.id.textView_quantity);
        this.root = root;
    }
}
