package net.zensanix.scanui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.UPCAWriter;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.CameraPreview;
import com.journeyapps.barcodescanner.camera.CameraInstance;
import com.journeyapps.barcodescanner.camera.CameraManager;

import net.zensanix.app.R;
import net.zensanix.app.activities.MainActivity;
import net.zensanix.app.activities.OrderEditActivity;
import net.zensanix.dao.impls.OrderDaoHelper;
import net.zensanix.model.LabelItem;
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

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1500dp-h2000dp")
public class J7CamScratchTest {
    private OrderServer server;
    private MainActivity main;

    @Before public void setUp() throws Exception { server = TestServer.start(); main = AppFlow.logInAndDownload(server); }
    @After public void tearDown() { AppFlow.closeAll(); server.stop(); }

    @Test public void explore() throws Exception {
        AppFlow.chooseCustomer(main, "Corner Market");
        AppFlow.newOrder(main, "Order");
        PrintingFlow.sendToBack(main);
        OrderEditActivity edit = AppFlow.startNext(main, OrderEditActivity.class);

        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(edit.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        edit.findViewById(R.id.cell_scan_using_camera).performClick();
        Wait.idle();
        androidx.fragment.app.DialogFragment f = (androidx.fragment.app.DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("SoftScan");
        System.out.println("FRAG " + f);
        CompoundBarcodeView compound = f.requireDialog().findViewById(R.id.view_softScanPreview);
        BarcodeView bv = compound.getBarcodeView();
        for (int i = 0; i < 50; i++) {
            Wait.idle(); Thread.sleep(50);
        }
        System.out.println("bv size " + bv.getWidth() + "x" + bv.getHeight() + " previewSize=" + ReflectionHelpers.getField(bv, "previewSize") + " surfaceRect=" + ReflectionHelpers.getField(bv, "surfaceRect")
            + " container=" + ReflectionHelpers.getField(bv, "containerSize"));
        CameraInstance ci = bv.getCameraInstance();
        CameraManager cm = ReflectionHelpers.getField(ci, "cameraManager");
        Camera camera = ReflectionHelpers.getField(cm, "camera");
        System.out.println("camera " + camera + " previewSize " + cm.getPreviewSize());
        Rect surface = ReflectionHelpers.getField(bv, "surfaceRect");
        SurfaceView sv = ReflectionHelpers.getField(bv, "surfaceView");
        android.view.TextureView tv = ReflectionHelpers.getField(bv, "textureView");
        System.out.println("sv " + sv + " tv " + tv);
        if (sv != null) shadowOf(sv).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, surface.width(), surface.height());
        else { android.graphics.SurfaceTexture st = new android.graphics.SurfaceTexture(0); tv.setSurfaceTexture(st); tv.getSurfaceTextureListener().onSurfaceTextureAvailable(st, surface.width(), surface.height()); }
        for (int i = 0; i < 50; i++) { Wait.idle(); Thread.sleep(50); }
        System.out.println("previewing " + shadowOf(camera).isPreviewing());
        int w = cm.getNaturalPreviewSize().width, h = cm.getNaturalPreviewSize().height;
        byte[] frame = new byte[w * h * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 255);
        java.util.Arrays.fill(frame, w * h, frame.length, (byte) 128);
        BitMatrix bars = new UPCAWriter().encode("012345678905", BarcodeFormat.UPC_A, h / 2, 1);
        int left = (h - bars.getWidth()) / 2;
        for (int i = 0; i < bars.getWidth(); i++) if (bars.get(i, 0)) java.util.Arrays.fill(frame, (h - 1 - left - i) * w, (h - left - i) * w, (byte) 0);
        Object shadow = shadowOf(camera);
        System.out.println("cb " + ReflectionHelpers.getField(shadow, "previewCallback"));
        shadowOf(camera).invokePreviewCallback(frame);
        for (int i = 0; i < 50; i++) { Wait.idle(); Thread.sleep(50); }
        for (LabelItem d : OrderDaoHelper.getInstance().getOrderDetails((net.zensanix.model.Order) edit.getIntent().getParcelableExtra("ORDER"))) System.out.println("D " + d.sku + " " + d.quantity);
        System.out.println("DLG " + Views.texts(f.requireDialog()));
        System.out.println("ORDERS " + OrderDaoHelper.getInstance().getLineCount((net.zensanix.model.Order) edit.getIntent().getParcelableExtra("ORDER")) + " latest dialog " + (Views.latestDialog() == null ? null : Views.texts(Views.latestDialog())));
    }
}
