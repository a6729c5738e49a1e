/*
 * Checks the product image in the order editor's item rows. After a scan, the image for the
 * scanned item's row must load as a bitmap, with its loading placeholder hidden. Tapping the image
 * then opens a popup window whose larger image also loads as a bitmap.
 */
package net.zensanix.app.holders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import net.zensanix.app.R;
import net.zensanix.app.activities.MainActivity;
import net.zensanix.app.activities.OrderEditActivity;
import net.zensanix.testing.AppFlow;
import net.zensanix.testing.PrintingFlow;
import net.zensanix.testing.TestServer;
import net.zensanix.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import server.OrderServer;

/** Product images in the order screen's item cells, from the image host (storage.googleapis.com). */
@Config(qualifiers = "h3000dp") // tall enough for the order screens to lay out every row
@RunWith(RobolectricTestRunner.class)
public class ProductImageTest {
    private OrderServer server;

    @Before
    public void up() throws Exception {
        // Started with startWithNamedHosts instead of start, as used by the other tests, because
        // the images come from the image host.
        server = TestServer.startWithNamedHosts();
    }

    @After
    public void down() {
        server.stop();
    }

    @Test
    public void scannedItemShowsItsImage() {
        MainActivity main = AppFlow.logInAndDownload(server);
        OrderEditActivity edit = AppFlow.editNewOrder(main, "Corner Market");
        // The leading ]E0 is an AIM symbology identifier; the rest is the item's code.
        AppFlow.scan("]E0023456789011");   // sparkling water

        ListView lines = edit.findViewById(R.id.list_view_order_details);
        // Finds the row shown for the item by its description.
        View row = PrintingFlow.shownRow(lines, "Sparkling water lemon 12 x 355 ml");
        ImageView image = row.findViewById(R.id.imageView_productImage);
        // Once the image from the host is in, tapping it opens it full screen.
        Wait.until("image loaded", image::hasOnClickListeners);
        // A BitmapDrawable here means the downloaded image replaced any placeholder drawable.
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.GONE, row.findViewById(R.id.imageView_loadingImage).getVisibility());
        image.performClick();
        Wait.idle();
        // Robolectric's application shadow hands back the most recently shown popup window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ImageView large = popup.getContentView().findViewById(R.id.imageView);
        // The popup's image loads on its own, so the test waits for it instead of checking it at
        // once.
        Wait.until("image shown in the popup", () -> large.getDrawable() instanceof BitmapDrawable);
    }
}
