package net.zensanix.ui.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import net.zensanix.app.R;
import net.zensanix.app.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The Debug screen, opened from the main menu: Crashlytics test reports. */
@RunWith(RobolectricTestRunner.class)
public class DebugTest {

    private DebugActivity openDebug() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_main_debug));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DebugActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(DebugActivity.class, next).setup().get();
    }

    @Test
    public void nonFatalIsRecordedAndScreenStays() {
        DebugActivity debug = openDebug();
        debug.findViewById(R.id.button_debug_non_fatal).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        boolean recorded = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseCrashlytics")) {
            recorded |= item.throwable != null && "CRASHLYTICS TEST NON-FATAL".equals(item.throwable.getMessage());
        }
        assertTrue(recorded);
        assertFalse(debug.isFinishing());
    }

    @Test
    public void crashButtonThrowsTheTestCrash() {
        DebugActivity debug = openDebug();
        try {
            debug.findViewById(R.id.button_debug_crash).performClick();
            fail("no crash");
        } catch (RuntimeException e) {
            Throwable cause = e;
            while (cause.getCause() != null) cause = cause.getCause();
            assertEquals("CRASHLYTICS TEST CRASH", cause.getMessage());
        }
    }
}
