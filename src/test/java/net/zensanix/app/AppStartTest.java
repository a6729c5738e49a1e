/*
 * Checks under Robolectric that the app starts as the manifest declares. The first test compares
 * the running application with the context ZensaNixApp hands out. The second opens MainActivity
 * with the launcher intent and checks that the ordering list and the first tab are on screen.
 */
package net.zensanix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.zensanix.app.activities.MainActivity;
import net.zensanix.app.fragments.OrderListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest, the linked resources and the class path: Robolectric creates the app from them. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationFromManifestStarts() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ZensaNixApp);
        assertSame(RuntimeEnvironment.getApplication(), ZensaNixApp.getAppContext().getApplicationContext());
    }

    /** The manifest's launcher intent opens MainActivity on its Ordering tab. */
    @Test
    public void launcherIntentShowsOrderingTab() {
        ZensaNixApp app = (ZensaNixApp) RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launcher);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Runs work still queued on the main looper, so fragments committed during setup are
        // attached before they are searched.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment ordering = null;
        // If more than one OrderListFragment is attached, the last one in the manager's list is
        // the one checked.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderListFragment) ordering = f;
        }
        assertNotNull(ordering);
        View view = ordering.getView();
        assertTrue(view != null && view.isShown());
        TextView tab = (TextView) ((ViewGroup) activity.findViewById(R.id.main_tabs)).getChildAt(0);
        assertTrue(tab.isShown());
        // The tab shows its title in upper case, so the string resource is upper-cased before
        // comparing.
        assertEquals(app.getString(R.string.mainActivity_orderingTab_title).toUpperCase(), tab.getText().toString());
    }
}
