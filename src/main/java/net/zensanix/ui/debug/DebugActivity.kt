/*
 * Debug screen offering three actions: a deliberate uncaught crash, a non-fatal exception recorded
 * through Crashlytics, and opening the large order tool.
 */
package net.zensanix.ui.debug

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import net.zensanix.app.R
import net.zensanix.ui.debug.large_order.LargeOrderActivity
import org.jetbrains.anko.intentFor

class DebugActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug)
    }

    fun onClickCrash(view : View) {
        // Thrown on the main thread and never caught, so the app stops and Crashlytics reports it
        // as a fatal crash.
        throw RuntimeException("CRASHLYTICS TEST CRASH")
    }

    fun onClickNonFatal(view : View) {
        // Recorded without being thrown, so the app keeps running.
        FirebaseCrashlytics.getInstance().recordException(RuntimeException("CRASHLYTICS TEST NON-FATAL"))
    }

    fun onClickLargeOrders(view : View) {
        startActivity(intentFor<LargeOrderActivity>())
    }
}
