/*
 * Drives a catalog search header made of a query box, a segmented filter selector, a sort popup
 * and a row of day-range radio buttons. Each change to the query text, filter, sort choice or day
 * button gathers the bar's current state into an ItemEntry and posts it on MainThreadBus through
 * runSearch. The filter choice decides which SortOption list the sort popup offers and resets the
 * sort to that list's first entry. Day labels and values come from AppSettings.getOrderHistoryDays
 * during construction.
 */
package net.zensanix.app.holders;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import info.hoang8f.android.segmented.SegmentedGroup;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.events2.ItemEntry;
import net.zensanix.filter.SortOption;
import net.zensanix.helpers.MainThreadBus;
import net.zensanix.repo.AppSettings;
import net.zensanix.repo.ItemSetProvider;
import net.zensanix.enums.ItemFilter;

public final class CatalogSearchBar implements PopupMenu.OnMenuItemClickListener, RadioGroup.OnCheckedChangeListener {

    private View root;
    private SearchView searchInput;
    private SegmentedGroup segmentedGroup;
    private ImageView sortIcon;
    private RelativeLayout recentlyOrderedLayout;
    private RadioGroup searchRadioGroup;

    /**
     * These are the sort choices the popup offers. They switch between the provider's primary and
     * secondary lists when the filter segment changes.
     */
    private SortOption[] items;
    private ItemSetProvider productSource;
    public ItemFilter filterMode;
    public SortOption sortOrder;
    private AppSettings dataSource;

    /**
     * These are the ids of the four day-range buttons. Position i here matches dayValues[i] in
     * bindDayButtons and dayForButton, so the settings array must hold at least four entries.
     */
    private int[] dayRadioIds = new int[] { R.id.days_rb1, R.id.days_rb2, R.id.days_rb3, R.id.days_rb4 };
    private RadioButton[] dayRadioButtons = new RadioButton[dayRadioIds.length];
    private int[] dayValues;

    public CatalogSearchBar(View root, final Context context,
                            ItemSetProvider productSource) {
        this.dataSource = ZensaNixApp.appComponent.getAppContext();
        this.root = root;
        this.productSource = productSource;
        this.items = productSource.getPrimaryItems();
        // The bar starts on the first primary sort option, so getPrimaryItems must return at least
        // one entry.
        this.sortOrder = items[0];
        this.filterMode = ItemFilter.ALL_ITEMS;

        searchInput = (SearchView) root.findViewById(R.id.searchInput);
        sortIcon = (ImageView) root.findViewById(R.id.sortIcon);
        segmentedGroup = (SegmentedGroup) root.findViewById(R.id.segmented2);
        // The segmented filter buttons report to this class's own onCheckedChanged. The day radio
        // group gets a separate anonymous listener below.
        segmentedGroup.setOnCheckedChangeListener(this);
        searchRadioGroup = (RadioGroup) root.findViewById(R.id.search_radio_group);
        recentlyOrderedLayout = (RelativeLayout) root.findViewById(R.id.recently_ordered_layout);

        // This field is kept so dayForButton can map a checked button to its day count.
        // bindDayButtons reads the settings again for the button labels.
        dayValues = dataSource.getOrderHistoryDays();
        bindDayButtons();

        searchInput.setIconifiedByDefault(false);
        // Both a submit and every text change post a fresh search. Returning false on submit
        // leaves the SearchView's default submit handling in place, while true on change marks the
        // change as handled.
        searchInput.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override public boolean onQueryTextSubmit(String s) {
                runSearch();
                return false;
            }
            @Override public boolean onQueryTextChange(String s) {
                runSearch();
                return true;
            }
        });

        sortIcon.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("ResourceType") @Override public void onClick(View v) {
                PopupMenu popUp = new PopupMenu(context, sortIcon);

                // Each option becomes a menu item whose id is its resId and whose order is its
                // position. onMenuItemClick maps that id back through the fixed sortBy ids.
                for (int i = 0; i < items.length; i++) {
                    popUp.getMenu().add(R.id.sortGroup, items[i].resId, i, items[i].label);
                }
                // The exclusive checkable group gives radio-style marks. Ticking the current
                // choice requires sortOrder's resId to be among the items just added.
                popUp.getMenu().setGroupCheckable(R.id.sortGroup, true, true);

                //registering popup with OnMenuItemClickListener
                popUp.setOnMenuItemClickListener(CatalogSearchBar.this);
                popUp.getMenu().findItem(sortOrder.resId).setChecked(true);
                popUp.show();
            }
        });

        searchRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
                runSearch();
            }
        });
    }

    /**
     * Posts one ItemEntry holding the query text, filter, sort and the day count for the checked
     * day button, for subscribers on the bus.
     */
    private void runSearch() {
        MainThreadBus.post(new ItemEntry(
           searchInput.getQuery().toString(),
           filterMode,
           sortOrder,
           dayForButton(searchRadioGroup.getCheckedRadioButtonId())
        ));
    }

    private void bindDayButtons() {
        int[] dayValues = dataSource.getOrderHistoryDays();
        for (int i = 0; i < dayRadioIds.length; i++) {
            dayRadioButtons[i] = (RadioButton) root.findViewById(dayRadioIds[i]);
            dayRadioButtons[i].setText(dayValues[i] + " days");
        }
    }

    /**
     * Maps a day button id to its configured day count. Any other id, such as -1 when no button is
     * checked, falls back to the first value.
     */
    private int dayForButton(int id) {
        switch(id) {
            case R.id.days_rb1: return dayValues[0];
            case R.id.days_rb2: return dayValues[1];
            case R.id.days_rb3: return dayValues[2];
            case R.id.days_rb4: return dayValues[3];
            default: return dayValues[0];
        }
    }

    public void setVisible(boolean visible) {
        root.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The filter picks the sort list (the secondary list for recently ordered) and shows the
     * day-range row only for recently ordered. An id outside the three cases leaves items and
     * filterMode unchanged, but the sort still resets and a search still runs.
     */
    @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch(checkedId) {
            case R.id.buttonAllItems:
                items = productSource.getPrimaryItems();
                filterMode = ItemFilter.ALL_ITEMS;
                recentlyOrderedLayout.setVisibility(View.GONE);
                break;
            case R.id.buttonDealsOnly:
                items = productSource.getPrimaryItems();
                filterMode = ItemFilter.DEALS_ONLY;
                recentlyOrderedLayout.setVisibility(View.GONE);
                break;
            case R.id.buttonRecentlyOrdered:
                items = productSource.getSecondaryItems();
                filterMode = ItemFilter.RECENTLY_ORDERED;
                recentlyOrderedLayout.setVisibility(View.VISIBLE);
                break;
        }
        // Resetting to the first option keeps sortOrder inside the list just chosen, so the popup
        // can tick it next time it opens.
        sortOrder = items[0];
        runSearch();
    }

    @Override public boolean onMenuItemClick(MenuItem item) {

        // An id not listed here leaves sortOrder as it was, but the search below still runs.
        switch(item.getItemId()){
            case R.id.sortBy_default: sortOrder = SortOption.DEFAULT; break;
            case R.id.sortBy_descriptionAZ: sortOrder = SortOption.DESCRIPTION_A_TO_Z; break;
            case R.id.sortBy_descriptionZA: sortOrder = SortOption.DESCRIPTION_Z_TO_A; break;
            case R.id.sortBy_sequenceNumber: sortOrder = SortOption.SEQUENCE_NUMBER; break;
            case R.id.sortBy_orderDate: sortOrder = SortOption.ORDER_DATE; break;
            case R.id.sortBy_sku: sortOrder = SortOption.SKU; break;
        }

        searchInput.clearFocus();
        runSearch();
        return true;
    }

    public String getQuery() {
        return searchInput.getQuery().toString();
    }

    /**
     * Uses the same mapping as runSearch, so it returns the first day value when no button is
     * checked.
     */
    public int getSelectedDays() {
        return dayForButton(searchRadioGroup.getCheckedRadioButtonId());
    }

    /**
     * Passing false updates the text without submitting the query.
     */
    public void setQuery(String query) {
        searchInput.setQuery(query, false);
    }
}
