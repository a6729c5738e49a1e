/*
 * Shows the release notes by loading the bundled release_notes.html from the app's assets into a
 * WebView.
 */
package net.zensanix.app.activities;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import net.zensanix.app.R;

public class ReleaseNotesActivity extends AppCompatActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release_notes);

		final WebView releaseNotes = (WebView) findViewById(R.id.about_release_notes);
		releaseNotes.loadUrl("file:///android_asset/release_notes.html");
	}
}
