/*
 * Shows the label batch settings layout and has no behaviour of its own.
 */
package net.zensanix.app.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import net.zensanix.app.R;

public class TempLabelBatchSettingsActivity extends AppCompatActivity {

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_batch_settings);
    }
}
