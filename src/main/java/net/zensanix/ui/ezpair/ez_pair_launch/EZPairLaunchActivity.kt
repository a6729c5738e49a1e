/*
 * A routing screen with no layout. On create it checks the Bluetooth adapter and works out this
 * device's Bluetooth address. It tries the value already held by the manager, then the adapter's
 * own address on API 22 and below, then the secure setting. It stores the result with colons
 * removed. It then opens either the address screen or the legacy scanner configuration screen, and
 * it finishes itself in every branch.
 */
package net.zensanix.ui.ezpair.ez_pair_launch

import android.bluetooth.BluetoothAdapter
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.belvomex.BluetoothAddressManager
import net.zensanix.ui.ezpair.bluetooth_address.BluetoothAddressActivity
import net.zensanix.ui.ezpair.configure_legacy.ConfigureLegacyScannersActivity
import org.jetbrains.anko.startActivity

class EZPairLaunchActivity : AppCompatActivity() {

    /**
     * getDefaultAdapter returns null on devices without Bluetooth hardware, which the first check
     * in onCreate handles.
     */
    private val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val manager = BluetoothAddressManager(applicationContext)

        if (bluetoothAdapter == null) {
            Toast.makeText(baseContext, "Bluetooth does not exist on this device.", Toast.LENGTH_LONG).show()
            finish()
            return
        }

        if (!bluetoothAdapter.isEnabled) {
            Toast.makeText(baseContext, "Enable bluetooth before you continue.", Toast.LENGTH_LONG).show()
            finish()
            return
        }

        // "Normal" way of retrieving bluetooth address
        var address: String? = manager.address ?: if (Build.VERSION.SDK_INT <= 22) {
            // Deprecated, but still works for API <= 22 (Android <= 5.1.1)
            bluetoothAdapter?.address
        } else {
            // Above API 22 this branch yields null, so the secure setting lookup below runs.
            null
        }

        // "Expanded" way of retrieving bluetooth address required for Marshmallow (and above)
        if (null == address) {
            // Whatever this returns has its colons stripped before storing, e.g.
            // "00:11:22:33:44:55" is stored as "001122334455".
            address = Settings.Secure.getString(baseContext.contentResolver, "bluetooth_address")
        }

        // Remove colons from address and store in data store
        manager.address = address?.splitToSequence(":")?.joinToString(separator = "")

        // Check if bluetooth address exists
        if (null == manager.address) {
            // Reached only when the manager, the adapter and the secure setting all gave no
            // address.
            startActivity<BluetoothAddressActivity>()
            finish()
            return
        }

        startActivity<ConfigureLegacyScannersActivity>()
        finish()
    }

}
