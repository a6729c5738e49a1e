package net.zensanix.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.UPCAWriter;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.camera.CameraManager;

import java.util.Arrays;

import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** A phone's back camera under Robolectric, whose preview frames show the barcodes a test asks for. */
public final class CameraFeed {
    private CameraFeed() {
    }

    /** A phone's back camera, mounted as usual (sensor turned 90 degrees), and the user's permission. */
    public static void allowBackCamera(Activity activity) {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * Waits for the preview to open the camera and size itself, then makes its TextureView's surface
     * available, as the display does: the preview starts. Returns the camera it opened.
     */
    public static Camera startPreview(BarcodeView preview) {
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
    public static void showBarcode(Camera camera, BarcodeView preview, String upc) {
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
