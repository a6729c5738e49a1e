/*
 * Binds the substitute-not-found order row layout: product details plus a remove button. Title and
 * subtitle go to the details' description and SKU, and create gets the holder for a list view,
 * reusing one when it can.
 */
package net.zensanix.app.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import net.zensanix.app.R;
import net.zensanix.catalog.PriceInformation;

public final class SubstituteNotFoundCell {
    View root;
    private ProductDetailsCell details;
    private Button removeButton;

    private SubstituteNotFoundCell(View view) {
        this.root = view;
        this.details = new ProductDetailsCell(view);
        this.removeButton = (Button) view.findViewById(R.id.button_remove);
    }

    public final void setTitle(String title) {
        details.setDescription(title);
    }

    public final void setSubtitle(String subtitle) {
        details.setSku(subtitle);
    }

    public final void bindStatus(PriceInformation information) {
        details.bindPrice(information);
    }

    public final void setRemoveClickListener(View.OnClickListener listener) {
        removeButton.setOnClickListener(listener);
    }

    /**
     * Reuses convertView only when its tag already holds this cell type. A null view, or one from
     * another row layout, gets a fresh inflation with the new holder as its tag. In both cases the
     * holder is read from the tag, so it matches the returned root.
     */
    public static SubstituteNotFoundCell create(LayoutInflater inflater, View convertView, ViewGroup parent) {
        if (convertView == null || !(convertView.getTag() instanceof SubstituteNotFoundCell)) {
            convertView = inflater.inflate(R.layout.cell_order_detail_substitute_not_found, parent, false);
            convertView.setTag(new SubstituteNotFoundCell(convertView));
        }
        return (SubstituteNotFoundCell) convertView.getTag();
    }
}
