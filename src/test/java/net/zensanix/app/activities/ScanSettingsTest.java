/*
 * Exercises ScanSettingsActivity by sending DataWedge-style scan broadcasts and by choosing
 * Bluetooth scanner modules. The test object registers itself on MainThreadBus, so onScan collects
 * each ScanResult the app posts; scan() sends one broadcast and waits for the list to grow by one.
 * set() edits a settings cell through its dialog, letting a test change rules and then scan again
 * to see the label change. setUp opens the screen from MainActivity through Settings, and tearDown
 * unregisters from the bus.
 */
package net.zensanix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import com.squareup.otto.Subscribe;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.customviews.SummaryCell;
import net.zensanix.connection.profile.ConnectionProfile;
import net.zensanix.helpers.MainThreadBus;
import net.zensanix.scan.ScanResult;
import net.zensanix.testing.AppFlow;
import net.zensanix.testing.Foreground;
import net.zensanix.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Scan settings (main menu, Settings, Scan settings) change the label a scan arrives with. */
@RunWith(RobolectricTestRunner.class)
public class ScanSettingsTest {
    /**
     * Filled by onScan in arrival order; scan() reads its newest entry.
     */
    private final List<ScanResult> scans = new ArrayList<>();
    private ScanSettingsActivity scanSettings;

    @Subscribe
    public void onScan(ScanResult scan) {
        scans.add(scan);
    }

    @Before
    public void setUp() {
        // Registered before anything launches, so scans posted during the test reach onScan;
        // tearDown undoes it.
        MainThreadBus.register(this);
        MainActivity main = Foreground.launch();
        shadowOf(main).clickMenuItem(R.id.action_main_settings);
        SettingsActivity settings = AppFlow.startNext(main, SettingsActivity.class);
        settings.findViewById(R.id.button_scanSettings).performClick();
        scanSettings = AppFlow.startNext(settings, ScanSettingsActivity.class);
    }

    @After
    public void tearDown() {
        MainThreadBus.unregister(this);
        Foreground.leave();
    }

    /** Clicks a settings cell, types or picks the value in its dialog and saves it. */
    private void set(int cell, String value) {
        scanSettings.findViewById(cell).performClick();
        Wait.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog holds either a text field or a number picker; find returns the first one it
        // reaches.
        View input = find(dialog.getWindow().getDecorView());
        if (input instanceof NumberPicker) {
            ((NumberPicker) input).setValue(Integer.parseInt(value));
        } else {
            ((EditText) input).setText(value);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();
        // The cell's description must show the saved value, so a dialog that did not save fails
        // here.
        assertEquals(value, ((SummaryCell) scanSettings.findViewById(cell)).getDescription());
    }

    /**
     * Depth-first search in child order; returns null when the tree holds neither kind of input.
     */
    private static View find(View view) {
        if (view instanceof EditText || view instanceof NumberPicker) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private String scan(String code, String labelType) {
        // The broadcast carries the code and a label type with the LABEL-TYPE- prefix, e.g.
        // LABEL-TYPE-EAN13.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("zz.data.wedge")
                .putExtra("com.symbol.datawedge.data_string", code)
                .putExtra("com.symbol.datawedge.label_type", "LABEL-TYPE-" + labelType));
        // The expected size is fixed before waiting; the new ScanResult then sits at index n - 1.
        int n = scans.size() + 1;
        Wait.until("scan", () -> scans.size() == n);
        return scans.get(n - 1).label;
    }

    @Test
    public void symbologyRulesReshapeItsScansOnly() {
        // With no rule set, an EAN13 scan keeps its digits unchanged.
        assertEquals("0012345678905", scan("0012345678905", "EAN13"));
        set(R.id.cell_symbology, "EAN13");
        set(R.id.cell_leading_zeros, "2");
        set(R.id.cell_trailing_zeros, "1");
        set(R.id.cell_preamble, "<");
        set(R.id.cell_postamble, ">");

        // Under the EAN13 rule "0012345678905" loses two leading characters to "12345678905", one
        // trailing character to "1234567890", then gets < and > around it.
        assertEquals("<1234567890>", scan("0012345678905", "EAN13"));
        // A CODE128 scan of the same digits is untouched because the rule names only EAN13.
        assertEquals("0012345678905", scan("0012345678905", "CODE128"));
    }

    @Test
    public void choosingTheSocketMobileModuleRestartsScanningThroughTheScanApi() {
        scanSettings.findViewById(R.id.cell_bluetoothScannerModule).performClick();
        Wait.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first entry of the module list selects SOCKET_MOBILE.
        shadowOf(dialog.getListView()).performItemClick(0);
        Wait.idle();

        assertEquals(ConnectionProfile.SOCKET_MOBILE, ZensaNixApp.appComponent.appSettings().getScannerType());
        boolean claimed = false;
        // Any single broadcast with the ownership-claim action is enough.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            claimed |= "com.app.scanapi.action.OWNERSHIP_CLAIM".equals(sent.getAction());
        }
        assertTrue("the ScanAPI was claimed", claimed);
    }

    /** The serial port module asks for the Bluetooth connect permission; turning it down drops the module again. */
    @Test
    public void deniedBluetoothPermissionDropsTheSerialPortModule() {
        scanSettings.findViewById(R.id.cell_bluetoothScannerModule).performClick();
        Wait.idle();
        // The second entry selects SERIAL_PORT_PROFILE, which asks for a permission.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        Wait.idle();
        assertEquals(ConnectionProfile.SERIAL_PORT_PROFILE, ZensaNixApp.appComponent.appSettings().getScannerType());

        ShadowActivity.PermissionsRequest request = shadowOf(scanSettings).getLastRequestedPermission();
        // The denial is handed back with the request's own code and permissions, as the system
        // would deliver it.
        scanSettings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(ConnectionProfile.NONE, ZensaNixApp.appComponent.appSettings().getScannerType());
    }
}
