package net.zensanix.helpers;

import android.preference.PreferenceManager;

import net.zensanix.app.ZensaNixApp;
import net.zensanix.options.PriceChoice;

/**
 * Device-only choices stored in the default shared preferences (not sent by the server).
 */
public final class PreferenceHelper {

    private PreferenceHelper() {
    }

    /** The lock-UOM choice written by the order settings page; NONE until one is made. */
    public static PriceChoice getLockUom() {
        String value = PreferenceManager.getDefaultSharedPreferences(ZensaNixApp.getAppContext())
                .getString("LOCK_UOM", PriceChoice.NONE.value);
        return PriceChoice.fromValue(value);
    }

    /** True when speed entry takes typed keyboard input instead of the on-screen keypad. */
    public static boolean isKeyboardEntryEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(ZensaNixApp.getAppContext())
                .getBoolean("pref_keyboard_entry", false);
    }
}
