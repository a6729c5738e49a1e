package net.zensanix.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.activities.CatalogLabelActivity;
import net.zensanix.app.activities.MainActivity;
import net.zensanix.app.dialogs.CustomerChooserDialog;
import net.zensanix.app.dialogs.PrintingFormatDialog;
import net.zensanix.app.format.PrinterTypeDialog;
import net.zensanix.app.fragments.PrintingTabFragment;
import net.zensanix.core.PermissionSets;

import n25c.net.printing.ui.fragment.PrinterDiscoveryFragment;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import app.net.printing.domain.printer.PrinterStatus;
import printer.StandInPrinter;

/**
 * The Printing tab's own paths: choosing the customer and the label format, and finding and
 * connecting a printer through its device section.
 */
public final class PrintingFlow {
    /** The UDP port the network printer discovery asks on. */
    public static final int DISCOVERY_PORT = com.zebra.sdk.printer.discovery.internal.f.DISCOVERY_PORT;

    private PrintingFlow() {
    }

    /** The Printing tab with the first customer (by its CHOOSE button) and the label format of that file chosen in its dialogs. */
    public static PrintingTabFragment choose(MainActivity main, String formatFile) {
        PrintingTabFragment tab = AppFlow.fragment(main, PrintingTabFragment.class);
        ((net.zensanix.helpers.HeaderCell) tab.requireView().findViewById(R.id.headerSelectCustomer)).actionButton.performClick();
        Wait.idle();
        ListView customers = AppFlow.fragment(main, CustomerChooserDialog.class).requireDialog()
                .findViewById(R.id.listView_chooseCustomerDialog);
        Wait.until("customers listed", () -> customers.getAdapter() != null && customers.getAdapter().getCount() > 0);
        shadowOf(customers).performItemClick(0);
        Wait.idle();

        tab.requireView().findViewById(R.id.cell_current_format).performClick();
        Wait.idle();
        ListView formats = AppFlow.fragment(main, PrintingFormatDialog.class).requireDialog().findViewById(R.id.choice_list);
        shadowOf(formats).performItemClick(itemWithText(formats, formatFile));
        Wait.idle();
        return tab;
    }

    /** The position of the first row of the list's adapter whose texts contain that text. */
    public static int itemWithText(AdapterView<?> list, String text) {
        int[] found = {-1};
        Wait.until("a row showing " + text, () -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (rowTexts(list.getAdapter().getView(i, null, list)).contains(text)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * The laid-out row of the list that shows the text. An item's description in it must be laid
     * out wide enough to read on one line.
     */
    public static View shownRow(ListView list, String text) {
        int position = itemWithText(list, text);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        TextView description = row.findViewById(R.id.textView_description);
        if (description != null) {
            String shown = description.getText().toString();
            assertTrue(shown + " in " + description.getWidth() + " px", description.getWidth() >= description.getPaint().measureText(shown));
        }
        return row;
    }

    /**
     * Taps the first row showing that text: the row's own click listener when it has one, else the
     * list's item click.
     */
    public static void clickRow(ListView list, String text) {
        int position = itemWithText(list, text);
        View row = list.getAdapter().getView(position, null, list);
        if (row.hasOnClickListeners()) {
            row.performClick();
        } else {
            shadowOf(list).performItemClick(position);
        }
        Wait.idle();
    }

    /**
     * The view with that id in the list's rows (headers included), whether or not the row is laid
     * out on screen now.
     */
    public static View viewInList(ListView list, int id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View found = list.getAdapter().getView(i, null, list).findViewById(id);
            if (found != null) return found;
        }
        throw new AssertionError("no such view in the list");
    }

    /** The texts of a list row's TextViews (the row need not be laid out). */
    public static String rowTexts(View row) {
        if (row instanceof TextView) return ((TextView) row).getText() + "\n";
        StringBuilder texts = new StringBuilder();
        if (row instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) texts.append(rowTexts(((ViewGroup) row).getChildAt(i)));
        }
        return texts.toString();
    }

    /**
     * A cell of a device section (the Printing tab's or a batch screen's), in the order the screens
     * add them: 1 the printer (status, and discovery on click), 2 the TCP port field, 3 calibration.
     */
    public static View deviceCell(ViewGroup deviceSection, int index) {
        return deviceSection.getChildAt(index);
    }

    /** The Printing tab's device section. */
    public static ViewGroup devices(PrintingTabFragment tab) {
        return tab.requireView().findViewById(R.id.section_devices);
    }

    /**
     * Clicks the printer cell; when the app asks for the printing permissions (request 100), the
     * user grants them. Returns the discovery dialog that opens.
     */
    public static PrinterDiscoveryFragment openDiscovery(FragmentActivity activity, ViewGroup deviceSection) {
        ShadowActivity.PermissionsRequest before = shadowOf(activity).getLastRequestedPermission();
        deviceCell(deviceSection, 1).performClick();
        Wait.idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != before) {
            assertEquals(100, request.requestCode);
            shadowOf(activity.getApplication()).grantPermissions(PermissionSets.printingPermissions());
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
            Wait.idle();
        }
        return AppFlow.fragment(activity, PrinterDiscoveryFragment.class);
    }

    /** In the open discovery dialog, picks the printer at that address, then the printer type. */
    public static void pick(FragmentActivity activity, PrinterDiscoveryFragment discovery, String address, String type) {
        ListView printers = discovery.requireDialog().findViewById(R.id.list_discovered_printers);
        shadowOf(printers).performItemClick(itemWithText(printers, address));
        Wait.idle();
        ListView types = AppFlow.fragment(activity, PrinterTypeDialog.class).requireDialog().findViewById(R.id.list_printer_types);
        shadowOf(types).performItemClick(itemWithText(types, type));
        Wait.idle();
    }

    /**
     * Finds the network stand-in through the device section's discovery and connects it as a Zebra
     * printer on the TCP port set in the app's settings; waits until the app shows it connected.
     */
    public static void connectNetworkPrinter(FragmentActivity activity, ViewGroup deviceSection, StandInPrinter standIn) throws Exception {
        ZensaNixApp.appComponent.getAppSettings().setPort(standIn.getPort());
        standIn.answerDiscovery(DISCOVERY_PORT);
        pick(activity, openDiscovery(activity, deviceSection), standIn.getAddress(), "ZEBRA");
        Wait.until("printer connected", () -> ZensaNixApp.appComponent.getPrinterManager().getStatusObservable()
                .blockingFirst() == PrinterStatus.CONNECTED);
        Wait.idle();
    }

    /**
     * After a "Search filters" cell was tapped on the given screen: the label catalog it opened
     * lists the filters, and the one of that name is opened; returns the screen listing its items
     * (the screens behind it go to the back).
     */
    public static CatalogLabelActivity openSearchFilter(Activity from, String filter) {
        CatalogLabelActivity filters = AppFlow.startNext(from, CatalogLabelActivity.class);
        sendToBack(from);
        clickRow(filters.findViewById(R.id.listview), filter);
        CatalogLabelActivity items = AppFlow.startNext(filters, CatalogLabelActivity.class);
        sendToBack(filters);
        return items;
    }

    /** Another screen comes in front: Android pauses and stops the activity (it leaves the bus). */
    public static void sendToBack(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
        Wait.idle();
    }

    /** The screen in front closed: Android restarts and resumes the activity. */
    public static void bringBack(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        // As Activity.performResume: onPostResume resumes a FragmentActivity's fragments.
        ReflectionHelpers.callInstanceMethod(activity, "onPostResume");
        Wait.idle();
    }
}
