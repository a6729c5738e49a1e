/*
 * Refreshes two rows of a status screen from current state. updateFilterVisibility shows the
 * search-filters cell only when the current customer has at least one search filter.
 * updateScannerStatus sets the scanner cell's text, color and icon from the number of connected
 * sources and shows the camera cell only when none is connected.
 */
package net.zensanix.helpers;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.dao.impls.UserDatabase;
import net.zensanix.model.Customer;
import net.zensanix.repo.AppSettings;
import net.zensanix.scan.ScanManager;
import net.zensanix.scan.Source;

public final class ScannerStatusView {
    private Context context;
    private AppSettings preferences;

    public ScannerStatusView(Context context) {
        this.context = context;
        this.preferences = ZensaNixApp.component.getAppContext();
    }

    public final void updateFilterVisibility(View view) {
        int countSearchFilters;
        Customer customer = this.preferences.getCustomer();
        if (customer != null) {
            countSearchFilters = UserDatabase.getInstance().countSearchFilters(customer);
        } else {
            countSearchFilters = 0;
        }
        // 0 is View.VISIBLE and 8 is View.GONE. With no customer the count is 0, which hides the
        // cell.
        view.findViewById(R.id.cell_search_filters).setVisibility(countSearchFilters > 0 ? 0 : 8);
    }

    public final void updateScannerStatus(View view) {
        int i = 0;
        View statusCell = view.findViewById(R.id.cell_scanner_status);
        TextView textView = (TextView) statusCell.findViewById(R.id.cell_title);
        ImageView imageView = (ImageView) statusCell.findViewById(R.id.image_icon);
        // Copies the sources once so the size switch and get(0) read the same snapshot.
        ArrayList arrayList = new ArrayList(ScanManager.instance.getSources());
        // 0 sources gives the orange disconnected state, 1 shows that source's name in green, and
        // 2 or more show the generic multiple-connected text in green.
        switch (arrayList.size()) {
            case 0:
                textView.setText(R.string.scanner_not_connected);
                textView.setTextColor(ContextCompat.getColor(this.context, android.R.color.holo_orange_dark));
                imageView.setColorFilter(ContextCompat.getColor(this.context, android.R.color.holo_orange_dark));
                imageView.setImageResource(R.drawable.icon_scanner_disconnected);
                break;
            case 1:
                textView.setText(this.context.getString(R.string.scanner_name_connected, ((Source) arrayList.get(0)).getName()));
                textView.setTextColor(ContextCompat.getColor(this.context, android.R.color.holo_green_dark));
                imageView.setColorFilter(ContextCompat.getColor(this.context, android.R.color.holo_green_dark));
                imageView.setImageResource(R.drawable.icon_scanner_connected);
                break;
            case 2:
            default:
                textView.setText(R.string.scanner_multiple_connected);
                textView.setTextColor(ContextCompat.getColor(this.context, android.R.color.holo_green_dark));
                imageView.setColorFilter(ContextCompat.getColor(this.context, android.R.color.holo_green_dark));
                imageView.setImageResource(R.drawable.icon_scanner_connected);
                break;
        }
        View cameraCell = view.findViewById(R.id.cell_scan_using_camera);
        if (arrayList.size() > 0) {
            // The camera cell stays VISIBLE (0) with no scanner and becomes GONE (8) once any
            // source is connected.
            i = 8;
        }
        cameraCell.setVisibility(i);
    }
}
