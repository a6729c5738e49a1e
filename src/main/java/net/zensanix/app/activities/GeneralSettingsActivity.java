/*
 * Hosts the preference screen from R.xml.preferences and reacts to changes in the default shared
 * preferences. The listener is registered in onResume and removed in onPause, so changes are seen
 * only while this activity is in the foreground. A change to the printer type clears any stored
 * label format.
 */
package net.zensanix.app.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.repo.AppSettings;

public class GeneralSettingsActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private AppSettings settings;
    private SharedPreferences preferences;

    /**
     * Static nested, as the framework requires, so it can recreate the fragment without an
     * instance of the activity.
     */
    public static final class GeneralPreferenceFragment extends PreferenceFragment {
        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extra_settings);

        // Added only on first creation. After recreation the fragment manager restores the
        // fragment itself, and adding it again would create a duplicate.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.frame_settings,
                    new GeneralPreferenceFragment()).commit();
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        settings = ZensaNixApp.appComponent.getSettings();
    }

    @Override
    public void onResume() {
        super.onResume();
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Null keys are ignored. Any other key besides the printer type key falls through the
        // switch unchanged.
        if (key != null) {
            switch (key) {
                case "pref_selectedPrinterType_key":
                    // When the printer type changes and a label format is stored, it is reset to
                    // null, so a format chosen under the previous printer type is not kept.
                    if (settings.getString("pref_selected_label_format", null) != null)
                        settings.setSelectedLabelFormat(null);
                    break;
            }
        }
    }
}
