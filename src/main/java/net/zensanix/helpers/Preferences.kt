/*
 * Reads values from the app's default shared preferences and builds number formats from pattern
 * strings.
 */
package net.zensanix.helpers

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import java.text.DecimalFormat

class Preferences(private val context: Context)
{
	private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

	companion object {
		// An invalid pattern makes DecimalFormat throw, which becomes a null result.
		fun createDecimalFormat(format: String): DecimalFormat? {
			return kotlin.runCatching {
				DecimalFormat(format)
			}.getOrNull();
		}
	}

	/**
	 * A missing key reads as false here and as null in readString.
	 */
	internal fun readBoolean(key: String): Boolean = prefs.getBoolean(key, false)
	internal fun readString(key: String): String? = prefs.getString(key, null)
}
