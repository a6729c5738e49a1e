/*
 * Finds the views of one order row and gives the row a popup menu of order actions that opens from
 * the actions button. The constructor does all the setup: it looks up the views, inflates the
 * menu, sets the click handler and finds the delete, send and copy menu items. Those items stay in
 * fields so callers can change them for each order. The settings and customer repository are also
 * fetched from the application component at construction, so that component must exist before any
 * holder is built.
 */
package net.zensanix.app.holders;

import android.content.res.Resources;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.repo.AppSettings;
import net.zensanix.repository.CustomerRepository;

public final class OrderCellHolder {
    public final View root;
    public final TextView orderNameText;
    public final TextView orderTypeText;
    public final TextView customerText;
    public final TextView informationText;
    public final TextView confirmationText;
    public final TextView sentDateText;
    public final ImageView actionsButton;
    public final ImageView orderIcon;
    public final View warningIcon;
    public final TextView warningMessage;
    public Resources resources;
    public Menu menu;
    public MenuItem deleteItem;
    public MenuItem sendItem;
    public MenuItem copyItem;
    public AppSettings session = ZensaNixApp.appComponent.getSettings();
    public CustomerRepository catalog = ZensaNixApp.appComponent.getCustomerRepository();

    public OrderCellHolder(View root) {
        this.root = root;
        orderNameText = (TextView) root.findViewById(R.id.cell_description_order_name);
        orderTypeText = (TextView) root.findViewById(R.id.cell_description_order_type);
        customerText = (TextView) root.findViewById(R.id.cell_description_customer);
        informationText = (TextView) root.findViewById(R.id.cell_description_information);
        confirmationText = (TextView) root.findViewById(R.id.cell_description_confirmation);
        sentDateText = (TextView) root.findViewById(R.id.cell_description_sent_date);
        actionsButton = (ImageView) root.findViewById(R.id.cell_actions_button);
        orderIcon = (ImageView) root.findViewById(R.id.cell_order_icon);
        warningIcon = root.findViewById(R.id.warning_icon);
        warningMessage = (TextView) root.findViewById(R.id.warning_message);

        // Cached from the root so callers need not look it up on every bind.
        resources = root.getResources();

        // The popup is anchored to the actions button, so it opens beside that button when shown.
        PopupMenu popupMenu = new PopupMenu(root.getContext(), actionsButton);
        final PopupMenu finalPopupMenu = popupMenu;
        popupMenu.getMenuInflater().inflate(R.menu.menu_order_actions, popupMenu.getMenu());
        // The button is made visible here, whatever visibility the layout declares.
        actionsButton.setVisibility(View.VISIBLE);
        actionsButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finalPopupMenu.show();
            }
        });

        // Kept in fields so each item can be shown, hidden or given handlers after construction;
        // Menu.findItem returns null for any of the three IDs that the menu resource lacks.
        this.menu = popupMenu.getMenu();
        deleteItem = menu.findItem(R.id.action_delete);
        sendItem = menu.findItem(R.id.action_send);
        copyItem = menu.findItem(R.id.action_copy);

    }
}
