package net.zensanix.ui.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.activities.MainActivity;
import net.zensanix.app.activities.OrderEditActivity;
import net.zensanix.app.activities.TestActivity;
import net.zensanix.dao.impls.CatalogDatabase;
import net.zensanix.dao.impls.OrderDaoHelper;
import net.zensanix.model.Order;
import net.zensanix.model.Transaction;
import net.zensanix.testing.AppFlow;
import net.zensanix.testing.TestServer;
import net.zensanix.testing.Wait;
import net.zensanix.ui.debug.large_order.LargeOrderActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import server.OrderServer;

/** The Debug screen, opened from the main menu: Crashlytics test reports, large orders. */
@Config(qualifiers = "h3000dp") // the Ordering tab lays out its New order cell
@RunWith(RobolectricTestRunner.class)
public class DebugTest {

    /**
     * Runs after each test, failed ones too, so the next test does not start behind screens left
     * open.
     */
    @After
    public void tearDown() {
        AppFlow.closeAll();
    }

    private static DebugActivity openDebug(MainActivity main) {
        // Asserting the click result fails at once when the menu has no Debug item, instead of
        // later when no screen starts.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_main_debug));
        return AppFlow.startNext(main, DebugActivity.class);
    }

    @Test
    public void nonFatalIsRecordedAndScreenStays() {
        DebugActivity debug = openDebug(AppFlow.launch());
        debug.findViewById(R.id.button_debug_non_fatal).performClick();
        Wait.idle();

        boolean recorded = false;
        // Robolectric keeps the log; any entry under this tag whose throwable has the test message
        // counts, and |= keeps the flag true once one is found.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseCrashlytics")) {
            recorded |= item.throwable != null && "CRASHLYTICS TEST NON-FATAL".equals(item.throwable.getMessage());
        }
        assertTrue(recorded);
        // Not finishing shows that reporting a non-fatal leaves the screen open.
        assertFalse(debug.isFinishing());
    }

    @Test
    public void crashButtonThrowsTheTestCrash() {
        DebugActivity debug = openDebug(AppFlow.launch());
        // fail throws AssertionError, an Error, so the catch below does not swallow it when the
        // click throws nothing.
        try {
            debug.findViewById(R.id.button_debug_crash).performClick();
            fail("no crash");
        } catch (RuntimeException e) {
            // The test crash may come wrapped in other exceptions, so the loop walks to the
            // innermost cause before its message is compared.
            Throwable cause = e;
            while (cause.getCause() != null) cause = cause.getCause();
            assertEquals("CRASHLYTICS TEST CRASH", cause.getMessage());
        }
    }

    /** The main menu's Test item opens the test screen, which shows nothing of its own and stays open. */
    @Test
    public void testItemOpensTheEmptyTestScreen() {
        MainActivity main = AppFlow.launch();
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_main_test));
        TestActivity test = AppFlow.startNext(main, TestActivity.class);
        // The content root having no children means the screen set no layout of its own.
        assertEquals(0, ((ViewGroup) test.findViewById(android.R.id.content)).getChildCount());
        assertFalse(test.isFinishing());
    }

    /** Large orders: tapping an unsent order fills it with every item of its customer's catalog. */
    @Test
    public void largeOrderIsFilledFromTheCatalog() throws Exception {
        OrderServer server = TestServer.start();
        try {
            MainActivity main = AppFlow.logInAndDownload(server);
            AppFlow.chooseCustomer(main, "Corner Market");
            AppFlow.newOrder(main, "Order");
            // Finishing the editor leaves the one new order, which the large-order list then shows
            // as its single row.
            AppFlow.startNext(main, OrderEditActivity.class).finish();

            DebugActivity debug = openDebug(main);
            debug.findViewById(R.id.button_debug_large_orders).performClick();
            LargeOrderActivity large = AppFlow.startNext(debug, LargeOrderActivity.class);
            Wait.idle();
            ListView orders = large.findViewById(R.id.list_large_orders);
            assertEquals(1, orders.getCount());
            Order order = (Order) orders.getItemAtPosition(0);
            // The click goes to a fresh row from the adapter, so that row's own click listener is
            // what starts filling the order.
            orders.getAdapter().getView(0, null, orders).performClick();
            TextView progress = large.findViewById(R.id.text_order_generate_progress);
            // Both parts must hold: details written, and the progress text back at its prompt, so
            // the wait ends only when filling has finished.
            Wait.until("order filled", () -> OrderDaoHelper.getInstance().getOrderDetails(order).size() > 0
                    && progress.getText().toString().equals("Select an order"));

            // The set drops repeated item numbers, so the count compared is the number of distinct
            // catalog items.
            Set<String> numbers = new HashSet<>();
            for (Transaction item : CatalogDatabase.openCatalog(ZensaNixApp.appComponent.appSettings().getCustomer(), order.type).getAllItems()) {
                numbers.add(item.number);
            }
            assertEquals(numbers.size(), OrderDaoHelper.getInstance().getOrderDetails(order).size());
        } finally {
            server.stop();
        }
    }
}
