/*
 * Drives a whole customer choice on the Ordering tab against an order server started fresh for
 * each test. The test checks the header's customer count, searches in the chooser dialog and picks
 * a row, then reads the selected-customer cell and its details. It ends with the customer details
 * opened from a new order. After each change to the search text it waits on the list count instead
 * of asserting at once, so a list that refilters later still passes.
 */
package net.zensanix.app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.activities.MainActivity;
import net.zensanix.app.activities.OrderEditActivity;
import net.zensanix.app.fragments.OrderListFragment;
import net.zensanix.data.db.UserDbHelper;
import net.zensanix.helpers.HeaderCell;
import net.zensanix.testing.AppFlow;
import net.zensanix.testing.TestServer;
import net.zensanix.testing.Views;
import net.zensanix.testing.Wait;

import io.requery.android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.OrderServer;

/** Choosing a downloaded customer on the Ordering tab and viewing its details. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp") // a tall screen: the list shows every cell at once
public class CustomerChooserTest {
    /**
     * A new server for each test, stopped in stopServer so that it does not outlive the test.
     */
    private OrderServer server;

    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void searchedCustomerIsChosenAndShown() {
        MainActivity main = AppFlow.logInAndDownload(server);
        View ordering = AppFlow.fragment(main, OrderListFragment.class).requireView();
        HeaderCell header = ordering.findViewById(R.id.headerSelectCustomer);
        // The header title starts with the number of customers, which is 3 here; the chooser's
        // full list must show the same count.
        assertTrue(header.titleView.getText().toString().startsWith("3 "));
        header.actionButton.performClick();
        Wait.idle();

        Dialog chooser = AppFlow.fragment(main, CustomerChooserDialog.class).requireDialog();
        ListView list = chooser.findViewById(R.id.listView_chooseCustomerDialog);
        // This polls instead of asserting at once, because the dialog's list may fill after the
        // dialog is shown.
        Wait.until("all customers listed", () -> list.getCount() == 3);
        EditText search = chooser.findViewById(R.id.editText_searchCustomer);
        // "hill" leaves one of the three customers, the one later stored as C200.
        search.setText("hill");
        Wait.until("search narrowed", () -> list.getCount() == 1);
        // A blank search counts as no filter, so the list goes back to all three rows rather than
        // to none.
        search.setText(" "); // no word yet: every customer
        Wait.until("all customers listed again", () -> list.getCount() == 3);
        // Signs in names are searched as written.
        try (SQLiteDatabase users = new UserDbHelper(main).getWritableDatabase()) {
            users.execSQL("INSERT INTO customers (CustID, Name, assortment, city) VALUES ('C400', 'Smith + Sons', 'DELI', 'Lakeview'),"
                    + " ('C500', 'Jones + Co', 'DELI', 'Lakeview')");
        }
        // Two rows are expected: the two names just inserted, which both contain "+ ".
        search.setText("+ ");
        Wait.until("names with a plus sign", () -> list.getCount() == 2);
        // "hill" again gives one row, so the new customers do not join that result.
        search.setText("hill");
        Wait.until("search narrowed again", () -> list.getCount() == 1);
        // Clicks the only remaining row through the list's own item-click path, with its view,
        // position and id.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        Wait.idle();

        // The choice closes the dialog and stores the customer in app settings, and the Ordering
        // cell shows its name and address from there.
        assertFalse(chooser.isShowing());
        assertEquals("C200", ZensaNixApp.appComponent.appSettings().getSelectedCustomer().custId);
        View cell = ordering.findViewById(R.id.actionCellSelectCustomer);
        String shown = Views.texts(cell);
        assertTrue(shown, shown.contains("Hilltop Deli") && shown.contains("4 Hill Road, Shelbyville"));

        // Details expands the same cell to show the contact and phone number.
        cell.findViewById(R.id.buttonDetails).performClick();
        Wait.idle();
        shown = Views.texts(cell);
        assertTrue(shown, shown.contains("Ben Okafor") && shown.contains("555-0120"));

        // A new order for the customer: its summary opens the customer's information.
        ordering.findViewById(R.id.actionCellNewOrder).performClick();
        Wait.idle();
        // New order first asks for an order type in a SimpleListDialog, and the first type is
        // taken.
        ListView types = ((SimpleListDialog) Views.latestDialog()).listView;
        types.performItemClick(types.getChildAt(0), 0, types.getItemIdAtPosition(0));
        Wait.idle();
        // The type choice opens OrderEditActivity, whose customer cell opens CustomerDetailsDialog
        // for the selected customer.
        OrderEditActivity order = AppFlow.startNext(main, OrderEditActivity.class);
        order.findViewById(R.id.cell_customer).performClick();
        Wait.idle();
        String details = Views.texts(AppFlow.fragment(order, CustomerDetailsDialog.class).requireDialog());
        assertTrue(details, details.contains("Contact: Ben Okafor") && details.contains("Terms: COD"));
    }
}
