/*
 * Collects the Bluetooth address that the scanner-configuration screens turn into a barcode.
 * onCreate prefills the field from the secure "bluetooth_address" setting, and onResume then
 * prefills it from any stored address. Continue strips colons, validates, saves through
 * BluetoothAddressManager and opens the legacy configuration screen.
 */
package net.zensanix.ui.ezpair.bluetooth_address

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.belvomex.BluetoothAddressManager
import net.zensanix.app.R
import net.zensanix.ui.ezpair.configure_legacy.ConfigureLegacyScannersActivity
import org.jetbrains.anko.alert
import org.jetbrains.anko.intentFor

class BluetoothAddressActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bluetooth_selection)

        val manager = BluetoothAddressManager(applicationContext)

        // If the lookup throws, the exception's message goes into the field instead, where the
        // user can see it and overwrite it before continuing.
        try {
            val bluetoothAddress = Settings.Secure.getString(baseContext.contentResolver, "bluetooth_address")
            findViewById<EditText>(R.id.edit_bluetooth_address).setText(bluetoothAddress)
        } catch (e: Exception){
            findViewById<EditText>(R.id.edit_bluetooth_address).setText(e.message)
        }

        findViewById<Button>(R.id.button_navigate_bluetooth_settings).setOnClickListener { _ ->
            val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
            // The explicit component decides which activity opens, so the device status page is
            // launched rather than whatever handles the Bluetooth settings action.
            intent.component = ComponentName("com.android.settings", "com.android.settings.deviceinfo.Status")
            try {
                this@BluetoothAddressActivity.startActivity(intent)
            } catch (e: Exception){
                alert { //Anko Library
                    title="Could not open settings page"
                    message="We were unable to open the bluetooth settings page due to your device, navigate to the settings manually to find the bluetooth address as listed in this page's instructions.\n"
                    positiveButton("OK") {dialog ->
                        dialog.dismiss()
                    }
                }.show()
            }
        }

        findViewById<Button>(R.id.button_continue).setOnClickListener { _ ->
            // The address is checked and stored without ':' separators
            val text = findViewById<EditText>(R.id.edit_bluetooth_address).text.toString().replace(Regex(":"), "")
            // Only text accepted by isValid is persisted, for example typed "AA:BB:CC:DD:EE:FF"
            // reaches this check as "AABBCCDDEEFF".
            if (BluetoothAddressManager.isValid(text)){
                manager.address = text
                startActivity(intentFor<ConfigureLegacyScannersActivity>())
                // Finishing removes this screen from the back stack, so Back from the next screen
                // does not return here.
                this@BluetoothAddressActivity.finish()
            }
            else {
                findViewById<EditText>(R.id.edit_bluetooth_address).error = "Not a valid Bluetooth address"
            }
        }
    }

    /**
     * onResume runs after onCreate, so a non-null manager.address value overwrites the Settings value
     * set above.
     */
    override fun onResume() {
        super.onResume()

        // Prefill the address field when an address is available
        val manager = BluetoothAddressManager(applicationContext)
        val address = manager.address
        if (address !== null )
            findViewById<EditText>(R.id.edit_bluetooth_address).setText(address)
    }
}
