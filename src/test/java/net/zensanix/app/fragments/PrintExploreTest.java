package net.zensanix.app.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import net.zensanix.app.R;
import net.zensanix.app.activities.MainActivity;
import net.zensanix.app.dialogs.CustomerChooserDialog;
import net.zensanix.app.dialogs.PrintingFormatDialog;
import net.zensanix.testing.AppFlow;
import net.zensanix.testing.TestServer;
import net.zensanix.testing.Views;
import net.zensanix.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.OrderServer;

@RunWith(RobolectricTestRunner.class)
public class PrintExploreTest {
    private OrderServer server;

    @Before public void setUp() throws Exception { server = TestServer.start(); }
    @After public void tearDown() { server.stop(); }

    static void dump(View v, String indent) {
        String s = indent + v.getClass().getSimpleName() + " id=" + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "-")
                + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "") + (v.isShown() ? "" : " (hidden)");
        System.out.println(s);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    @Test
    public void explore() {
        MainActivity main = AppFlow.logInAndDownload(server);
        PrintingTabFragment tab = AppFlow.fragment(main, PrintingTabFragment.class);
        System.out.println("TAB\n" + Views.texts(tab.requireView()));
        View root = tab.requireView();
        root.findViewById(R.id.cell_current_format).performClick();
        Wait.idle();
        PrintingFormatDialog formats = AppFlow.fragment(main, PrintingFormatDialog.class);
        System.out.println("FORMATS\n" + Views.texts(formats.requireDialog()));
        ListView fl = formats.requireDialog().findViewById(R.id.choice_list);
        shadowOf(fl).performItemClick(0);
        Wait.idle();
        System.out.println("TAB2\n" + Views.texts(tab.requireView()));
        dump(root, "");
    }
}
