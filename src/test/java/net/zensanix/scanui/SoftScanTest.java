package net.zensanix.scanui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;
import android.widget.EditText;

import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import java.util.List;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.activities.MainActivity;
import net.zensanix.app.activities.OrderEditActivity;
import net.zensanix.dao.impls.OrderDaoHelper;
import net.zensanix.model.LabelItem;
import net.zensanix.model.Order;
import net.zensanix.testing.AppFlow;
import net.zensanix.testing.CameraFeed;
import net.zensanix.testing.PrintingFlow;
import net.zensanix.testing.TestServer;
import net.zensanix.testing.Views;
import net.zensanix.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.OrderServer;

/**
 * Camera soft-scan in the order edit screen: "Scan using camera" opens the scan dialog, a camera
 * frame showing a barcode (fed through Robolectric's camera) is decoded by the zxing preview and
 * becomes an order line; the dialog shows the item and changes its quantity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1500dp-h2000dp") // a 3:4 portrait screen: the camera preview fills it, the lists lay out
public class SoftScanTest {
    private OrderServer server;
    private MainActivity main;

    @Before public void setUp() throws Exception {
        server = TestServer.start();
        main = AppFlow.logInAndDownload(server);
    }

    @After public void tearDown() {
        AppFlow.closeAll();
        server.stop();
    }

    /** A new order's edit screen with "Scan using camera" pressed, on a phone's back camera the user allowed. */
    private OrderEditActivity scanUsingCamera() {
        OrderEditActivity edit = AppFlow.editNewOrder(main, "Corner Market");
        CameraFeed.allowBackCamera(edit);
        edit.findViewById(R.id.cell_scan_using_camera).performClick();
        Wait.idle();
        return edit;
    }

    @Test public void cameraScanAddsLineAndDialogChangesItsQuantity() throws Exception {
        OrderEditActivity edit = scanUsingCamera();
        Order order = edit.getIntent().getParcelableExtra("ORDER");
        ContinuousScanFragment scanner = (ContinuousScanFragment) edit.getSupportFragmentManager().findFragmentByTag("SoftScan");
        BarcodeView preview = ((CompoundBarcodeView) scanner.requireView().findViewById(R.id.view_softScanPreview)).getBarcodeView();
        Camera camera = CameraFeed.startPreview(preview);

        CameraFeed.showBarcode(camera, preview, "012345678912");   // pretzel twists
        Wait.until("line added", () -> lines(order).size() == 1);
        assertEquals("10002", lines(order).get(0).sku);
        EditText quantity = scanner.quantityField;
        Wait.until("item shown", () -> Views.texts(scanner.requireView()).contains("Pretzel twists 300 g"));
        assertEquals("1", quantity.getText().toString());

        scanner.requireView().findViewById(R.id.button_increment).performClick();
        Wait.idle();
        assertEquals(2, lines(order).get(0).quantity);
        assertEquals("2", quantity.getText().toString());

        scanner.requireView().findViewById(R.id.button_scan_again).performClick();
        Wait.until("scanned again", () -> {            // the next frames, until the decoder is back on them
            CameraFeed.showBarcode(camera, preview, "012345678912");
            return lines(order).get(0).quantity == 3;
        });
        assertEquals(1, lines(order).size());
        assertTrue(PrintingFlow.rowTexts(edit.findViewById(R.id.list_view_order_details)).contains("Pretzel twists"));
    }

    /** With continuous scanning off, the camera reads one code, which the order takes as a scan, and closes. */
    @Test public void singleCameraScanAddsTheLineAndCloses() {
        ZensaNixApp.appComponent.appSettings().setContinuousScanning(false);
        OrderEditActivity edit = scanUsingCamera();
        Order order = edit.getIntent().getParcelableExtra("ORDER");
        SingleScanFragment scanner = (SingleScanFragment) edit.getSupportFragmentManager().findFragmentByTag("SoftScan");
        BarcodeView preview = ((CompoundBarcodeView) scanner.requireView().findViewById(R.id.view_softScanPreview)).getBarcodeView();

        CameraFeed.showBarcode(CameraFeed.startPreview(preview), preview, "012345678912");
        Wait.until("line added", () -> lines(order).size() == 1);
        assertEquals("10002", lines(order).get(0).sku);
        Wait.until("scanner closed", () -> edit.getSupportFragmentManager().findFragmentByTag("SoftScan") == null);
    }

    private static List<LabelItem> lines(Order order) {
        return OrderDaoHelper.getInstance().getOrderDetails(order);
    }
}
