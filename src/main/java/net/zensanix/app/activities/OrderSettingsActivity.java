/*
 * Shows the order settings screen by inflating its layout; the activity holds no state or logic of
 * its own.
 */
package net.zensanix.app.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import net.zensanix.app.R;

public class OrderSettingsActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_settings);
    }
}
