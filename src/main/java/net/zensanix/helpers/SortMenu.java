/*
 * Shows the given sort options in a single-choice popup menu and reports the user's pick.
 * createMenu adds one checkable item per option and checks selectedSort. onMenuItemClick maps the
 * clicked item id to a SortOption, stores it and passes it to the listener.
 */
package net.zensanix.helpers;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import net.zensanix.app.R;
import net.zensanix.filter.SortOption;
import net.zensanix.repo.ItemListener;

public final class SortMenu implements PopupMenu.OnMenuItemClickListener {
    private Context context;
    private SortOption[] sortOptions;
    private ItemListener listener;
    public SortOption selectedSort;

    public SortMenu(Context context, SortOption[] sortOptions, SortOption sortOption, ItemListener loader) {
        this.context = context;
        this.sortOptions = sortOptions;
        this.listener = loader;
        // A null initial option falls back to the first entry, so sortOptions must then be
        // non-empty.
        this.selectedSort = sortOption == null ? sortOptions[0] : sortOption;
    }

    public final PopupMenu createMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(this.context, view);
        for (int i = 0; i < this.sortOptions.length; i++) {
            popupMenu.getMenu().add(R.id.sortGroup, this.sortOptions[i].resId, i, this.sortOptions[i].label);
        }
        // Exclusive checkable group: checking one item unchecks the others.
        popupMenu.getMenu().setGroupCheckable(R.id.sortGroup, true, true);
        popupMenu.setOnMenuItemClickListener(this);
        // selectedSort's resId must be among the added items, because findItem returns null
        // otherwise.
        popupMenu.getMenu().findItem(this.selectedSort.resId).setChecked(true);
        return popupMenu;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        // An id outside these four leaves selectedSort unchanged, but the listener is still
        // notified and the click is consumed.
        switch (menuItem.getItemId()) {
            case R.id.sortBy_Cost:
                this.selectedSort = SortOption.COST;
                break;
            case R.id.sortBy_Description:
                this.selectedSort = SortOption.DESCRIPTION;
                break;
            case R.id.sortBy_Quantity:
                this.selectedSort = SortOption.QUANTITY;
                break;
            case R.id.sortBy_default:
                this.selectedSort = SortOption.DEFAULT;
                break;
        }
        this.listener.onSortSelected(this.selectedSort);
        return true;
    }
}
