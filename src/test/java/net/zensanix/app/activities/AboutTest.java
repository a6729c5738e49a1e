package net.zensanix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.zensanix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** About, opened from the main menu, and its release notes. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    private AboutActivity openAbout() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_main_about));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(AboutActivity.class, next).setup().get();
    }

    @Test
    public void showsVersionAndOpensReleaseNotes() throws Exception {
        AboutActivity about = openAbout();
        assertEquals(about.getString(R.string.about_version, "1.0.0"),
                ((TextView) about.findViewById(R.id.aboutAppVersion)).getText().toString());

        about.findViewById(R.id.aboutReleaseNotesBtn).performClick();
        Intent notesIntent = shadowOf(about).getNextStartedActivity();
        ReleaseNotesActivity notes = Robolectric.buildActivity(ReleaseNotesActivity.class, notesIntent).setup().get();
        WebView web = notes.findViewById(R.id.about_release_notes);
        assertEquals("file:///android_asset/release_notes.html", shadowOf(web).getLastLoadedUrl());
        try (InputStream in = notes.getAssets().open("release_notes.html")) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Release notes"));
        }
    }
}
