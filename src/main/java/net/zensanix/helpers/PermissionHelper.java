package net.zensanix.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import net.zensanix.app.R;

/**
 * Runtime permission requests. Each request asks for the permissions one feature needs, with the
 * request's ordinal as the request code, so onRequestPermissionsResult can map the code back with
 * PermissionRequest.values()[requestCode].
 */
public final class PermissionHelper {

    public static final int PERMISSION_GRANTED = PermissionResult.GRANTED;

    /** What a request is for. The order fixes the request codes. */
    public enum PermissionRequest {
        USE_SOFTSCANER(R.string.permission_rationale_camera),
        USE_SOCKET_MOBILE(R.string.permission_rationale_bluetooth),
        USE_BLUETOOTH_CONNECT(R.string.permission_rationale_bluetooth),
        USE_FILE_STORAGE(R.string.permission_rationale_storage);

        /** Shown when the user has already turned the request down once. */
        public final int rationaleResId;

        PermissionRequest(int rationaleResId) {
            this.rationaleResId = rationaleResId;
        }

        /** The permissions this request needs on the running Android version. */
        public String[] permissions() {
            List<String> list = new ArrayList<>();
            switch (this) {
                case USE_SOFTSCANER:
                    list.add(Manifest.permission.CAMERA);
                    break;
                case USE_SOCKET_MOBILE:
                    if (Build.VERSION.SDK_INT >= 31) {
                        list.add(Manifest.permission.BLUETOOTH_SCAN);
                        list.add(Manifest.permission.BLUETOOTH_CONNECT);
                    } else {
                        list.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    }
                    break;
                case USE_BLUETOOTH_CONNECT:
                    if (Build.VERSION.SDK_INT >= 31) {
                        list.add(Manifest.permission.BLUETOOTH_CONNECT);
                    } else {
                        list.add(Manifest.permission.BLUETOOTH);
                    }
                    break;
                case USE_FILE_STORAGE:
                    list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    break;
            }
            return list.toArray(new String[0]);
        }
    }

    /** Results of resultFor, usable as switch labels. */
    public static final class PermissionResult {
        public static final int GRANTED = 0;
        public static final int DENIED = 1;

        private PermissionResult() {
        }
    }

    private PermissionHelper() {
    }

    /** GRANTED when every permission asked for was granted, DENIED otherwise (also when cancelled). */
    public static int resultFor(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return PermissionResult.DENIED;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return PermissionResult.DENIED;
            }
        }
        return PermissionResult.GRANTED;
    }

    /**
     * Asks for the request's permissions; the answer arrives in the activity's
     * onRequestPermissionsResult. When all are already granted, that callback is called at once
     * with the grants. A request turned down before first shows its rationale.
     */
    public static void requestWithRationale(Activity activity, PermissionRequest request) {
        String[] permissions = request.permissions();
        int[] grants = new int[permissions.length];
        boolean allGranted = true;
        boolean showRationale = false;
        for (int i = 0; i < permissions.length; i++) {
            grants[i] = ContextCompat.checkSelfPermission(activity, permissions[i]);
            if (grants[i] != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
            }
        }
        if (allGranted) {
            activity.onRequestPermissionsResult(request.ordinal(), permissions, grants);
            return;
        }
        if (showRationale) {
            Toast.makeText(activity, request.rationaleResId, Toast.LENGTH_LONG).show();
        }
        ActivityCompat.requestPermissions(activity, permissions, request.ordinal());
    }
}
