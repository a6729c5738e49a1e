/*
 * Holds the name, ID and item count text views of a category row, looked up once from the given
 * root view so callers can fill them without repeated findViewById calls.
 */
package net.zensanix.app.holders;

import android.view.View;
import android.widget.TextView;

import net.zensanix.app.R;

public final class CategoryCell {
    public View root;
    public TextView categoryName;
    public TextView categoryId;
    public TextView itemCount;

    public CategoryCell(View root) {
        this.root = root;
        categoryName = (TextView) root.findViewById(R.id.textView_categoryName);
        categoryId = (TextView) root.findViewById(R.id.textView_categoryID);
        itemCount = (TextView) root.findViewById(R.id.textView_itemCount);
    }
}
