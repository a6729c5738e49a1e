/*
 * Walks the EZ-pair screens under Robolectric, starting each test from the main menu through
 * openEzPair. When an address is stored in the secure setting "bluetooth_address", the scanner
 * configuration screens show it, and barcode decodes their image back to text. When no address is
 * stored, the user must type one that passes the entry check. setUp turns the shadow adapter on
 * before each test, so the Bluetooth-off case switches it off again before opening the screens.
 */
package net.zensanix.ui.ezpair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Reader;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.activities.MainActivity;
import net.zensanix.app.activities.SettingsActivity;
import net.zensanix.connection.profile.ConnectionProfile;
import net.zensanix.testing.AppFlow;
import net.zensanix.ui.ezpair.bluetooth_address.BluetoothAddressActivity;
import net.zensanix.ui.ezpair.configure_700.Configure700SeriesActivity;
import net.zensanix.ui.ezpair.configure_legacy.ConfigureLegacyScannersActivity;
import net.zensanix.ui.ezpair.ez_pair_launch.EZPairLaunchActivity;
import net.zensanix.ui.ezpair.model_selection.ModelSelectionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** EZ-Pair: find this device's Bluetooth address and show it as the barcode a Socket Mobile scanner reads. */
@RunWith(RobolectricTestRunner.class)
public class EZPairTest {

    /**
     * Runs before each test, so every test starts with this scanner type and an enabled adapter.
     */
    @Before
    public void setUp() {
        ZensaNixApp.appComponent.appSettings().setScannerType(ConnectionProfile.SOCKET_MOBILE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** Main menu, Settings, "EZ pair": the launcher screen decides where to go. */
    private static Activity openEzPair() {
        MainActivity main = AppFlow.launch();
        shadowOf(main).clickMenuItem(R.id.action_main_settings);
        SettingsActivity settings = AppFlow.startNext(main, SettingsActivity.class);
        // performClick calls the listener even on a hidden view, so this check is what proves the
        // button is reachable from Settings.
        assertTrue(settings.findViewById(R.id.button_ezpair).isShown());
        settings.findViewById(R.id.button_ezpair).performClick();
        // The caller gets the launcher activity; the screen it moves on to is fetched afterwards
        // with AppFlow.startNext.
        return AppFlow.startNext(settings, EZPairLaunchActivity.class);
    }

    /** The text the screen's barcode image encodes (Code 128). */
    private static String barcode(Activity screen) throws Exception {
        // The casts assume the image holds a BitmapDrawable. An image zxing cannot read as Code
        // 128 makes decode throw, which fails the test through the throws clause.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.image_bluetooth_barcode)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Offset 0 and a stride equal to the width lay the rows end to end, so pixel (x, y) sits
        // at index y * width + x.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new Code128Reader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    private static String caption(Activity screen) {
        return ((TextView) screen.findViewById(R.id.text_bluetooth_barcode)).getText().toString();
    }

    @Test
    public void theDevicesAddressBecomesThePairingBarcodeForEachModel() throws Exception {
        // Worked example: the stored "00:11:22:AA:BB:CC" decodes as "#FNI001122AABBCC#", with the
        // colons dropped and the letters left as they were.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "bluetooth_address", "00:11:22:AA:BB:CC");
        Activity launch = openEzPair();
        ConfigureLegacyScannersActivity legacy = AppFlow.startNext(launch, ConfigureLegacyScannersActivity.class);
        assertEquals("#FNI001122AABBCC#", barcode(legacy));
        assertEquals("Barcode: Connect to bluetooth address 001122AABBCC", caption(legacy));

        // The 700 series screen, from the main menu's model choice, shows the stored address too.
        MainActivity main = AppFlow.launch();
        // A second MainActivity in the same test; the secure setting written above is still in
        // place, so this screen reads the same address.
        shadowOf(main).clickMenuItem(R.id.action_main_ezpair_models);
        ModelSelectionActivity models = AppFlow.startNext(main, ModelSelectionActivity.class);
        models.findViewById(R.id.button_socketscan_700_series).performClick();
        Configure700SeriesActivity series700 = AppFlow.startNext(models, Configure700SeriesActivity.class);
        assertEquals("#FNI001122AABBCC#", barcode(series700));
    }

    @Test
    public void withoutAKnownAddressTheUserTypesAValidOne() throws Exception {
        Activity launch = openEzPair();
        BluetoothAddressActivity entry = AppFlow.startNext(launch, BluetoothAddressActivity.class);
        EditText address = entry.findViewById(R.id.edit_bluetooth_address);

        // Only five groups: the field gets the error, and the null from getNextStartedActivity
        // shows that no screen was started.
        address.setText("00:11:22:AA:BB");
        entry.findViewById(R.id.button_continue).performClick();
        assertEquals("Not a valid Bluetooth address", address.getError().toString());
        assertNull(shadowOf(entry).getNextStartedActivity());

        // Lower case is accepted and kept as typed, "#FNI001122aabbcd#"; the letters are not
        // upper-cased.
        address.setText("00:11:22:aa:bb:cd");
        entry.findViewById(R.id.button_continue).performClick();
        ConfigureLegacyScannersActivity legacy = AppFlow.startNext(entry, ConfigureLegacyScannersActivity.class);
        assertEquals("#FNI001122aabbcd#", barcode(legacy));
    }

    @Test
    public void bluetoothMustBeOnFirst() {
        // Undoes setUp's enabling before the launcher opens.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Activity launch = openEzPair();
        assertEquals("Enable bluetooth before you continue.", ShadowToast.getTextOfLatestToast());
        assertTrue(launch.isFinishing());
        assertNull(shadowOf(launch).getNextStartedActivity());
    }
}
