/*
 * Answers a request for one device or app property by name, always as a string.
 */
package net.zensanix.model.batch;

import android.os.Build;

import java.util.Date;

import net.zensanix.app.ZensaNixApp;
import net.zensanix.repo.AppSettings;
import net.zensanix.helpers.DateUtils2;

/**
 * Provides methods to retrieve device information.
 * All methods should return a string representation of the
 * requested info, regardless of underlying data type.
 */
public final class DeviceInfo {

    /**
     * The name is matched case-insensitively, and unknown names return an empty string. "model"
     * and "localized_model" both give Build.MODEL. "system_name" joins brand and model with a
     * space, and "zensanix_version" gives "First Launch" when no app version is stored.
     */
    public static String getDeviceInfo(String info) {
        String result = "";

        // Fetched on every call, even for names that never use the settings.
        AppSettings appSettings = ZensaNixApp.appComponent.appSettings();
        switch (info.toLowerCase()) {
            case "current_date":
                return DateUtils2.DATE_FORMAT_ALT.format(new Date());
            case "localized_model":
                return android.os.Build.MODEL;
            case "model":
                return android.os.Build.MODEL;
            case "system_name":
                return android.os.Build.BRAND + " " + android.os.Build.MODEL;
            case "system_version":
                return Integer.toString(android.os.Build.VERSION.SDK_INT);
            case "zensanix_version":
                return appSettings.getAppVersion() != null ? appSettings.getAppVersion() : "First Launch";
            case "serial":
                return android.os.Build.SERIAL;
            default:
                return result;
        }
    }
}
