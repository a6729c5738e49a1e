package net.zensanix.app.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.zensanix.app.R;
import net.zensanix.app.holders.CategoryCell;
import net.zensanix.dao.impls.CatalogDatabase;
import net.zensanix.database.read.cursor.StringCursor;
import net.zensanix.database.read.cursor.CursorUtils;
import net.zensanix.model.Option;
import net.zensanix.query.SqlBuilder;

/**
 * An adapter for displaying information about currently installed product categories.
 */
public final class CategoryAdapter extends GenericListAdapter<Option> {
    private CatalogDatabase database;
    private OnCategoryClickListener listener;

    /**
     * Receives the category of a row when that row is tapped.
     */
    public interface OnCategoryClickListener {
        void onCategoryClicked (Option choice);
    }

    /**
     * Creates an adapter for installed catalog categories.
     */
    public CategoryAdapter (Context context, CatalogDatabase store, OnCategoryClickListener listener) {
        super(context);
        this.database = store;
        this.listener = listener;
    }

    @Override
    public final View getView (int i, View view, ViewGroup viewGroup) {
        // Initialize general use information
        final Option category = getItem(i);

        // Collect the ids of this category and the categories beneath it
        Cursor all = this.database.getReadableDatabase().rawQuery("SELECT id FROM CATEGORIES WHERE id || '-' like ?", new String[]{category.name + "-%"});
        // The query above appends a dash so a name matches itself and its dashed descendants. For
        // name "A", ids "A" and "A-1" match (as "A-" and "A-1-"), but "AB" does not (as "AB-").
        List<String> categories = new StringCursor(all).readAll();

        // Query for distinct SKUs beneath this category
        SqlBuilder query = new SqlBuilder()
            .append("SELECT DISTINCT sku")
            .append("FROM items")
            .append("WHERE category IN").appendList(categories);
        // Both queries run on every bind, on the thread that calls getView.
        Cursor programs = this.database.getReadableDatabase().rawQuery(query.sql.toString(), query.getArgs());

        // Only the row count is needed, and the cursor is closed after counting.
        int itemCount = CursorUtils.countAndClose(programs);

        if (view == null || !(view.getTag() instanceof CategoryCell)) {
            view = this.inflater.inflate(R.layout.cell_category, viewGroup, false);
            view.setTag(new CategoryCell(view));
        }

        final CategoryCell holder = (CategoryCell) view.getTag();

        // Bind data to holder
        holder.categoryName.setText(category.value);
        holder.categoryId.setText(category.name);

        // Configure text telling the user how many items are in this category
        String categoryItemCountString = this.inflater.getContext().getResources()
            .getQuantityString(R.plurals.numberOfCatalogItems,
                itemCount, itemCount);

        // The count was passed twice above: once to pick the plural form and once as the format
        // argument.
        holder.itemCount.setText(categoryItemCountString);

        // Attach the listener passed in.
        View.OnClickListener detailsClickListeners = new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                // The category is the one captured when this row was bound.
                listener.onCategoryClicked(category);
            }
        };

        holder.root.setOnClickListener(detailsClickListeners);
        return holder.root;
    }
}
