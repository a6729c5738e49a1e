/*
 * Displays the same "#FNI" + address + "#" Code 128 pairing barcode and caption as the 700-series
 * screen, reading the address once from BluetoothAddressManager in onCreate. Its reset button
 * opens a confirmation dialog. Confirming clears the stored address, opens
 * BluetoothAddressActivity and finishes this screen, while cancelling only closes the dialog.
 */
package net.zensanix.ui.ezpair.configure_legacy

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.zxing.BarcodeFormat
import com.belvomex.BluetoothAddressManager
import net.zensanix.app.R
import net.zensanix.helpers.BitmapUtils
import net.zensanix.ui.ezpair.bluetooth_address.BluetoothAddressActivity
import org.jetbrains.anko.alert
import org.jetbrains.anko.intentFor

class ConfigureLegacyScannersActivity : AppCompatActivity() {
    private val barcodeEncoder = BitmapUtils()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_configure_legacy_scanner)

        // A single manager instance serves both the barcode setup and the reset handler.
        val manager = BluetoothAddressManager(applicationContext)
        val bluetoothAddress = manager.address

        val bitmap = BitmapUtils.encodeBarcode("#FNI$bluetoothAddress#", BarcodeFormat.CODE_128)

        findViewById<TextView>(R.id.text_bluetooth_barcode).text = "Barcode: Connect to bluetooth address $bluetoothAddress"

        findViewById<ImageView>(R.id.image_bluetooth_barcode).setImageBitmap(bitmap)

        findViewById<Button>(R.id.button_reset_bluetooth).setOnClickListener (View.OnClickListener { _ ->
            alert {
                title="Reset bluetooth address"
                // The address in this message was captured when onCreate ran and is not re-read
                // when the dialog opens.
                message="If the bluetooth address $bluetoothAddress is incorrect, then you'll need to enter the bluetooth address and scan the barcodes again to make the scanner work."

                positiveButton("Reset") {
                    // Called with null before returning to the address screen, whose onResume
                    // prefills only when manager.address is non-null.
                    manager.address = null
                    startActivity(intentFor<BluetoothAddressActivity>())
                    // Finishing keeps Back on the address screen from returning to a barcode built
                    // from the cleared address.
                    this@ConfigureLegacyScannersActivity.finish()
                }

                negativeButton("Cancel") {dialog ->
                    dialog.dismiss()
                }
            }.show()
        })
    }
}
