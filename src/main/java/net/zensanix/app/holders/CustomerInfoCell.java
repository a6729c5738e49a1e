/*
 * Binds a customer header layout: an icon, an optional title, a list of info lines shown through
 * an ArrayAdapter, and a details button. Callers control the button's label, enabled state and
 * visibility. A tap only posts the event, so the handler of that event decides when to call
 * collapse or expand to relabel the button.
 */
package net.zensanix.app.holders;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.zensanix.app.AdapterLinearLayout;
import net.zensanix.app.R;
import net.zensanix.events.ExpandCustomerDetailsEvent;
import net.zensanix.helpers.MainThreadBus;

/**
 * Customer header with icon, title, info lines and a details button. Tapping the button posts a
 * ExpandCustomerDetailsEvent on the bus.
 */
public final class CustomerInfoCell {

    private ImageView iconView;
    private TextView titleView;
    public AdapterLinearLayout infoList;
    public Button detailsButton;
    public View root;

    public CustomerInfoCell(View root) {
        this.root = root;
        iconView = (ImageView) root.findViewById(R.id.ImageView_customer_icon);
        infoList = (AdapterLinearLayout) root.findViewById(R.id.customerInfoList);
        detailsButton = (Button) root.findViewById(R.id.buttonDetails);
        detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                MainThreadBus.post(new ExpandCustomerDetailsEvent());
            }
        });
        titleView = (TextView) root.findViewById(R.id.textView1);
    }

    public void setIconResource(int resId) {
        iconView.setImageResource(resId);
    }

    public void setTitle(String title) {
        titleView.setText(title);
        // A null or empty title hides the view so it takes no space in the header.
        titleView.setVisibility((title == null || title.isEmpty()) ? View.GONE : View.VISIBLE);
    }

    /**
     * collapse labels the button HIDE and expand labels it DETAILS. Both also re-enable the
     * button, whatever its state was before.
     */
    public void collapse() {
        setDetailsEnabled(true);
        setDetailsText("HIDE");
    }

    public void expand() {
        setDetailsEnabled(true);
        setDetailsText("DETAILS");
    }

    /**
     * Each list element is displayed through its toString in the customerInfoText view of
     * customer_list_textview. A new adapter replaces any earlier one, and the list is made visible
     * even if it was hidden.
     */
    public void setCustomerInfo(List<?> list, Context context) {
        ArrayAdapter adapter = new ArrayAdapter(
           context,
           R.layout.customer_list_textview,
           R.id.customerInfoText,
           list
        );

        infoList.setAdapter(adapter);
        infoList.setVisibility(View.VISIBLE);
    }

    public void setDetailsText(String text) {
        detailsButton.setText(text);
    }

    public void setDetailsEnabled(boolean enabled) {
        detailsButton.setEnabled(enabled);
    }

    public void setDetailsVisible(boolean visible) {
        detailsButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
