package com.belvomex

import android.content.Context

/**
 * Keeps this device's Bluetooth address (12 hex digits, no ':' separators) for EZ-Pair, which shows
 * it to the scanner as a barcode. Stored in the app's shared preferences; null when none is known.
 */
class BluetoothAddressManager(context: Context) {
    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    var address: String?
        get() = preferences.getString(KEY_ADDRESS, null)
        set(value) {
            if (value == null) preferences.edit().remove(KEY_ADDRESS).apply()
            else preferences.edit().putString(KEY_ADDRESS, value).apply()
        }

    companion object {
        private const val PREFERENCES_NAME = "bluetooth_address"
        private const val KEY_ADDRESS = "address"
        private val ADDRESS_PATTERN = Regex("[0-9A-Fa-f]{12}")

        /** True when [address] is a Bluetooth address written as 12 hex digits without separators. */
        @JvmStatic
        fun isValid(address: String?): Boolean = address != null && ADDRESS_PATTERN.matches(address)
    }
}
