/*
 * Looks up the five action cells of a search actions layout (catalog search, catalog browse,
 * search filters, speed entry and camera scan). It keeps them with the root so callers can attach
 * handlers and configure each cell.
 */
package net.zensanix.app.holders;

import android.view.View;

import net.zensanix.app.R;
import net.zensanix.app.customviews.IconActionCell;

public final class SearchActionsHolder {
    public IconActionCell searchCatalogCell;
    public IconActionCell browseCatalogCell;
    public IconActionCell searchFiltersCell;
    public IconActionCell speedEntryCell;
    public IconActionCell scanCameraCell;
    public View root;

    public SearchActionsHolder(View root) {
        searchCatalogCell = (IconActionCell) root.findViewById(R.id.cell_search_catalog);
        browseCatalogCell = (IconActionCell) root.findViewById(R.id.cell_browse_catalog);
        searchFiltersCell = (IconActionCell) root.findViewById(R.id.cell_search_filters);
        speedEntryCell = (IconActionCell) root.findViewById(R.id.cell_speed_entry);
        scanCameraCell = (IconActionCell) root.findViewById(R.id.cell_scan_using_camera);
        this.root = root;
    }
}
