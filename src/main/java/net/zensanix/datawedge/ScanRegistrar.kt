/*
 * Listens for barcode scan broadcasts and forwards them to the app's main-thread bus. A single
 * shared instance registers one receiver on the application context in start and removes it in
 * stop. The registered flag keeps both calls idempotent, so repeated starts or stops do nothing
 * extra.
 */
package net.zensanix.datawedge

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import net.zensanix.app.ZensaNixApp
import net.zensanix.helpers.MainThreadBus
import net.zensanix.scan.ScanController
import net.zensanix.scan.ScanResult
import net.zensanix.scan.Source

class ScanRegistrar : ScanController {
	override fun restart() {
		//TODO: do we need a restart?
	}

	companion object {
		@JvmStatic
		val instance = ScanRegistrar()
	}

	private var registered = false
	private val receiver = ScanReceiver()
	private val filter = IntentFilter()

	init {
		filter.addAction("zz.data.wedge")
	}

	override fun getSources(): List<Source> = mutableListOf()

	override fun start() {
		if (!registered) {
			ZensaNixApp.appContext.registerReceiver(receiver, filter)
			registered = true
		}
	}

	override fun stop() {
		if (!registered) return
		try {
			ZensaNixApp.appContext.unregisterReceiver(receiver)
		} catch (ignored: Exception) {
			//unregister of a non-registered receiver throws
		} finally {
			registered = false
		}
	}

	internal class ScanReceiver : BroadcastReceiver() {
		override fun onReceive(context: Context?, intent: Intent?) {
			if (intent == null) return
			val extras = intent.extras ?: return
			// The label type loses its prefix, so LABEL-TYPE-EAN13 becomes EAN13; a missing label
			// type falls back to a fixed source name.
			val source = extras.getString("com.symbol.datawedge.label_type")?.removePrefix("LABEL-TYPE-") ?: "Zebra Data Wedge"
			// A broadcast without a data string posts nothing.
			MainThreadBus.post(ScanResult(extras.getString("com.symbol.datawedge.data_string") ?: return, source))
		}
	}
}
