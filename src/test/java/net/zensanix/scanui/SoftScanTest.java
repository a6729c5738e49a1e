package net.zensanix.scanui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.UPCAWriter;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraManager;

import java.util.Arrays;
import java.util.List;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.activities.MainActivity;
import net.zensanix.app.activities.OrderEditActivity;
import net.zensanix.dao.impls.OrderDaoHelper;
import net.zensanix.model.LabelItem;
import net.zensanix.model.Order;
import net.zensanix.testing.AppFlow;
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
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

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

        // A phone's back camera, mounted as usual (sensor turned 90 degrees), and the user's permission.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        edit.findViewById(R.id.cell_scan_using_camera).performClick();
        Wait.idle();
        return edit;
    }

    @Test public void cameraScanAddsLineAndDialogChangesItsQuantity() throws Exception {
        OrderEditActivity edit = scanUsingCamera();
        Order order = edit.getIntent().getParcelableExtra("ORDER");
        ContinuousScanFragment scanner = (ContinuousScanFragment) edit.getSupportFragmentManager().findFragmentByTag("SoftScan");
        BarcodeView preview = ((CompoundBarcodeView) scanner.requireView().findViewById(R.id.view_softScanPreview)).getBarcodeView();
        Camera camera = startPreview(preview);

        showBarcode(camera, preview, "012345678912");   // pretzel twists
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
            showBarcode(camera, preview, "012345678912");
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

        showBarcode(startPreview(preview), preview, "012345678912");
        Wait.until("line added", () -> lines(order).size() == 1);
        assertEquals("10002", lines(order).get(0).sku);
        Wait.until("scanner closed", () -> edit.getSupportFragmentManager().findFragmentByTag("SoftScan") == null);
    }

    private static List<LabelItem> lines(Order order) {
        return OrderDaoHelper.getInstance().getOrderDetails(order);
    }

    /**
     * Waits for the preview to open the camera and size itself, then makes its TextureView's surface
     * available, as the display does: the preview starts. Returns the camera it opened.
     */
    private static Camera startPreview(BarcodeView preview) {
        Wait.until("camera opened", () -> camera(preview) != null && ReflectionHelpers.getField(preview, "previewSize") != null);
        TextureView texture = ReflectionHelpers.getField(preview, "textureView");
        Rect surface = ReflectionHelpers.getField(preview, "surfaceRect");
        SurfaceTexture surfaceTexture = new SurfaceTexture(0);
        texture.setSurfaceTexture(surfaceTexture);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surfaceTexture, surface.width(), surface.height());
        Camera camera = camera(preview);
        Wait.until("preview running", () -> shadowOf(camera).isPreviewing());
        return camera;
    }

    private static Camera camera(BarcodeView preview) {
        CameraManager manager = ReflectionHelpers.getField(preview.getCameraInstance(), "cameraManager");
        return ReflectionHelpers.getField(manager, "camera");
    }

    /**
     * The camera's next preview frame (NV21, the sensor's landscape size) shows the UPC-A code upright
     * on the portrait screen: its bars run along the sensor's rows.
     */
    private static void showBarcode(Camera camera, BarcodeView preview, String upc) {
        Wait.until("frame requested", () -> ReflectionHelpers.getField(shadowOf(camera), "previewCallback") != null);
        CameraManager manager = ReflectionHelpers.getField(preview.getCameraInstance(), "cameraManager");
        int width = manager.getNaturalPreviewSize().width;
        int height = manager.getNaturalPreviewSize().height;
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, (byte) 255);
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        BitMatrix bars;
        try {
            bars = new UPCAWriter().encode(upc, BarcodeFormat.UPC_A, height / 2, 1);
        } catch (WriterException e) {
            throw new AssertionError(e);
        }
        int top = (height - bars.getWidth()) / 2;
        for (int i = 0; i < bars.getWidth(); i++) {
            int row = height - 1 - top - i;     // the screen's left to right is the sensor's bottom to top
            if (bars.get(i, 0)) Arrays.fill(frame, row * width, (row + 1) * width, (byte) 0);
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }
}
