/*
 * Shows a Code 128 barcode and a caption, both built once in onCreate from the address held by
 * BluetoothAddressManager, wrapped in the payload "#FNI" + address + "#".
 */
package net.zensanix.ui.ezpair.configure_700

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.zxing.BarcodeFormat
import com.belvomex.BluetoothAddressManager
import net.zensanix.app.R
import net.zensanix.helpers.BitmapUtils

class Configure700SeriesActivity : AppCompatActivity() {
    private val barcodeEncoder = BitmapUtils()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_configure_700_series)


        val manager = BluetoothAddressManager(applicationContext)
        val bluetoothAddress = manager.address

        // For example, a saved "AABBCCDDEEFF" gives the payload "#FNIAABBCCDDEEFF#".
        val bitmap = BitmapUtils.encodeBarcode("#FNI$bluetoothAddress#", BarcodeFormat.CODE_128)


        findViewById<TextView>(R.id.text_bluetooth_barcode).text = "Barcode: Connect to bluetooth address $bluetoothAddress"

        findViewById<ImageView>(R.id.image_bluetooth_barcode).setImageBitmap(bitmap)
    }
}
