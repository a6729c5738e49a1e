/*
 * Shows the model selection layout and wires its two buttons to open either the legacy scanner or
 * the 700 series configuration screen. Unlike the launch screen it does not finish itself, so
 * going back returns here.
 */
package net.zensanix.ui.ezpair.model_selection

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import net.zensanix.app.R
import net.zensanix.ui.ezpair.configure_700.Configure700SeriesActivity
import net.zensanix.ui.ezpair.configure_legacy.ConfigureLegacyScannersActivity
import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity

class ModelSelectionActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_model_selection)

        find<Button>(R.id.button_legacy_scanners).setOnClickListener { startActivity<ConfigureLegacyScannersActivity>() }
        find<Button>(R.id.button_socketscan_700_series).setOnClickListener { startActivity<Configure700SeriesActivity>() }
    }
}
