/*
 * Static helpers that report app and device details, which HttpRequests sends as request headers.
 * The version comes from the package manager, and the device values come straight from
 * android.os.Build.
 */
package net.zensanix.helpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Calendar;

public class DeviceInfo {
    private static final String TAG = "am";

    public static String getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A missing package and a null versionName both yield 0.0.0.
            return packageInfo.versionName == null ? "0.0.0" : packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "0.0.0";
        }
    }

    public static String getCurrentYear() {
        // Field 1 is Calendar.YEAR. A later year Y yields "2015 - Y", while 2015 or an earlier
        // year yields just that year.
        int year = Calendar.getInstance().get(1);
        StringBuilder sb = new StringBuilder();
        sb.append(year > 2015 ? "2015 - " : "");
        sb.append(Integer.toString(year));
        return sb.toString();
    }

    public static String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the manufacturer, case-sensitively: for manufacturer M, model "M 5" is
        // returned as is and model "5" becomes "M 5".
        return model.startsWith(manufacturer) ? model : manufacturer + " " + model;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSerialNumber() {
        return Build.SERIAL;
    }

    public static String getUserAgent() {
        return "ExampleApp (Android)";
    }

    public static String getSystemName() {
        return "Android";
    }
}
