/*
 * Checks a barcode reader reached through a bound service. Its scans must reach the open order
 * while the app is in front, and its link must drop when the app leaves. setUp creates the service
 * with Robolectric and registers its binder for the app's bindService, and Foreground.track then
 * follows the app's foreground changes. The test logs in and waits for the connected toast, then
 * opens a new order for a customer. It has the service report a scan and waits for the item's
 * line. Last, it leaves the foreground and waits for the disconnected toast.
 */
package net.zensanix.connection.events;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;

import com.solvilio.mxconnect.service.MXConnectService;

import net.zensanix.app.R;
import net.zensanix.app.activities.MainActivity;
import net.zensanix.app.activities.OrderEditActivity;
import net.zensanix.testing.AppFlow;
import net.zensanix.testing.Foreground;
import net.zensanix.testing.TestServer;
import net.zensanix.testing.Views;
import net.zensanix.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.OrderServer;

/**
 * The DataMan reader behind the MX Connect service (its stand-in). The reader SDK's link is one per
 * process and outlives a test's app, so this class has a sandbox of its own (its own instrumented
 * package list): the link starts as in a freshly started app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp", instrumentedPackages = "net.zensanix.connection.events")
public class DataManReaderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private OrderServer server;
    private MXConnectService reader;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // Creates the service through Robolectric so its binder can be handed out below.
        reader = Robolectric.setupService(MXConnectService.class);
        ComponentName name = new ComponentName("com.solvilio.mxconnect", MXConnectService.class.getName());
        // Any bindService call with an intent for this component receives the service's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name, reader.onBind(new Intent()));
        // Starts following foreground changes; tearDown ends this with leave.
        Foreground.track();
    }

    @After
    public void tearDown() {
        // Leaves the foreground before the server stops.
        Foreground.leave();
        server.stop();
    }

    @Test
    public void theReadersScanIsAddedToTheOpenOrderWhileTheAppIsInFront() {
        MainActivity main = AppFlow.logInAndDownload(server);
        String connected = app.getString(R.string.toast_scannerConnected, "DataMan reader");
        // The toast carries the reader's display name and shows that the app's link to the service
        // is up.
        Wait.until("reader connected", () -> ShadowToast.showedToast(connected));
        AppFlow.chooseCustomer(main, "Corner Market");
        AppFlow.newOrder(main, "Order");
        OrderEditActivity edit = AppFlow.startNext(main, OrderEditActivity.class);
        ListView lines = edit.findViewById(R.id.list_view_order_details);

        // The service reports 012345678912 with the symbology name UPC/EAN, as the reader would.
        reader.scan("012345678912", "UPC/EAN");
        // The order line shows the item's description and SKU 10002.
        Wait.until("the scanned item on the order", () -> Views.texts(lines).contains("Pretzel twists 300 g\n10002\n"));

        Foreground.leave();
        String disconnected = app.getString(R.string.toast_scannerDisconnected, "DataMan reader");
        // Leaving the foreground alone must end the link, with a toast naming the reader again.
        Wait.until("reader disconnected", () -> ShadowToast.showedToast(disconnected));
    }
}
