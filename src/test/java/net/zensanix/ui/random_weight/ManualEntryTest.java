package net.zensanix.ui.random_weight;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import net.zensanix.app.R;
import net.zensanix.app.activities.MainActivity;
import net.zensanix.testing.AppFlow;
import net.zensanix.testing.PrintingFlow;
import net.zensanix.testing.TestServer;
import net.zensanix.testing.Views;
import net.zensanix.testing.Wait;
import net.zensanix.ui.random_weight.pages.manual_entry.ManualEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.OrderServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class ManualEntryTest {
    private OrderServer server;

    @Before public void setUp() throws Exception { server = TestServer.start(); }
    @After public void tearDown() { server.stop(); }

    static void dump(View v, String indent) {
        String s = indent + v.getClass().getSimpleName() + " id=" + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "-")
                + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "") + (v.isShown() ? "" : " (hidden)");
        System.out.println(s);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    void add(ManualEntryActivity edit, String plu, String price, String weight) {
        edit.findViewById(R.id.button_add_item).performClick(); Wait.idle();
        DialogFragment d = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("ManualEntryDialog");
        View v = d.requireDialog().getWindow().getDecorView();
        ((EditText) v.findViewById(R.id.edit_plu)).setText(plu);
        ((EditText) v.findViewById(R.id.edit_price)).setText(price);
        ((EditText) v.findViewById(R.id.edit_weight)).setText(weight);
        v.findViewById(R.id.button_save).performClick(); Wait.idle();
        System.out.println("ADD " + plu + " err=" + ((EditText) v.findViewById(R.id.edit_price)).getError() + " showing=" + (d.getDialog() != null && d.getDialog().isShowing()));
        if (d.getDialog() != null && d.getDialog().isShowing()) { d.requireDialog().cancel(); Wait.idle(); }
    }

    @Test
    public void explore() {
        MainActivity main = AppFlow.logInAndDownload(server);
        AppFlow.chooseCustomer(main, "Hilltop Deli");
        AppFlow.newOrder(main, "Weighed");
        ManualEntryActivity edit = AppFlow.startNext(main, ManualEntryActivity.class);
        add(edit, "2041", "7.49", "1.25");
        add(edit, "2042", "3.999", "0.5");
        add(edit, "2043", "12", "2.125");
        dump(edit.getWindow().getDecorView(), "");
        edit.finish(); Wait.idle();
        android.app.Instrumentation in = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(main); in.callActivityOnResume(main); Wait.idle();
        net.zensanix.app.fragments.OrderListFragment ordering = AppFlow.fragment(main, net.zensanix.app.fragments.OrderListFragment.class);
        System.out.println("LIST " + Views.texts(ordering.requireView()).replace("\n", "|"));
        ordering.requireView().findViewById(R.id.headerUnsentOrders).findViewById(R.id.cell_button).performClick(); Wait.idle();
        System.out.println("DLG " + Views.texts(Views.latestDialog()).replace("\n", "|"));
        ((androidx.appcompat.app.AlertDialog) Views.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); Wait.idle();
        Wait.until("order received", () -> main.getString(R.string.toast_nUploadsSucceeded, 1).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        System.out.println("SERVER " + server.getOrders());
        Wait.idle();
        ListView orders = ordering.requireView().findViewById(R.id.listView);
        PrintingFlow.clickRow(orders, "Weighed");
        net.zensanix.ui.random_weight.pages.manual_entry_review.ManualEntryReviewActivity review = AppFlow.startNext(main, net.zensanix.ui.random_weight.pages.manual_entry_review.ManualEntryReviewActivity.class);
        System.out.println("REVIEW " + Views.texts(review).replace("\n", "|"));
    }
}
