/*
 * Checks connectivity before network work and, when it is lacking, shows a dialog that points the
 * user to the matching system settings. checkConnection returns a Single that resolves to GOOD
 * when work may go on and CANCELLED otherwise. The airplane-mode and no-connection dialogs resolve
 * it at once, while the mobile-data warning resolves it from its buttons or dismissal. A stored
 * setting can silence the cellular reminder.
 */
package net.zensanix.helpers

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.view.LayoutInflater
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import io.reactivex.Single
import io.reactivex.subjects.SingleSubject
import net.zensanix.app.R
import net.zensanix.app.ZensaNixApp
import net.zensanix.assortment.NetworkStatusReader
import net.zensanix.repo.AppSettings

class NetworkChecker(
	private val activity: Activity,
	private val settingsManager: AppSettings) {

	private val layoutInflater: LayoutInflater
	enum class ConnectionStatus { GOOD, CANCELLED }

	init {
		layoutInflater = activity.layoutInflater
	}

	fun checkConnection(): Single<ConnectionStatus> {
		// This local shadows the constructor's settings, so the dismiss listener below writes
		// through the app-wide settings object.
		val settingsManager = ZensaNixApp.settingsManager
		val status = NetworkStatusReader(activity).getNetworkStatus()
		val result = SingleSubject.create<ConnectionStatus>()
		if (status.airplaneMode) {
			buildSettingsDialog("Airplane mode is enabled. Please disable it and connect to a network.", Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS)).show()
			result.onSuccess(ConnectionStatus.CANCELLED)
		} else if (status.isDisconnected && status.mobileDataStatus.enabled)
		{
			if (shouldWarnCellular()) {
				val checkboxView = layoutInflater.inflate(R.layout.checkbox, null, false)

				//Warns that mobile data is in use; the checkbox stops later reminders.
				val checkbox = checkboxView.findViewById<CheckBox>(R.id.doNotShowCheckbox)
				val builder = AlertDialog.Builder(activity)
				builder.setView(checkboxView)
					.setTitle(R.string.networkWarning)
					.setMessage(R.string.cellularWarning)
					.setPositiveButton(R.string.yes_text, { _, _-> activity.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS)) })
					.setNegativeButton(R.string.continueText, { _, _ -> result.onSuccess(ConnectionStatus.GOOD) })
					.setOnDismissListener({
						settingsManager.setCellularDataReminderDismissed(checkbox.isChecked)
						// A SingleSubject keeps only its first value, so after the continue button
						// has emitted GOOD this CANCELLED is ignored; choosing Wi-Fi settings or
						// simply dismissing yields CANCELLED.
						result.onSuccess(ConnectionStatus.CANCELLED)
					})
					.show()
			} else {
				result.onSuccess(ConnectionStatus.GOOD)
			}
		} else if (status.isDisconnected) {
			buildSettingsDialog("Please connect to a wireless network or mobile data.", Intent(Settings.ACTION_SETTINGS)).show()
			result.onSuccess(ConnectionStatus.CANCELLED)
		} else {
			result.onSuccess(ConnectionStatus.GOOD)
		}
		return result
	}

	private fun buildSettingsDialog(message: String, intent: Intent): AlertDialog {
		// The settings button launches a copy of the given intent; cancel just closes the dialog.
		return AlertDialog.Builder(activity)
		.setTitle(R.string.networkWarning)
		.setMessage(message)

		.setPositiveButton(R.string.goToSettingsButtontxt, { _, _ -> activity.startActivity(Intent(intent)) })

		.setNegativeButton(R.string.dialog_cancel, null)
		.create()
	}

	private fun shouldWarnCellular(): Boolean {
		return !settingsManager.isCellularDataReminderDismissed
	}
}
