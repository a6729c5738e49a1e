/*
 * Turns an OrderStatus into feedback: STANDARD plays the success sound, substitution and
 * field-confirmation statuses play the warning sound, and recently-ordered plays the custom one,
 * each of these three also vibrating.
 */
package net.zensanix.app

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import net.zensanix.catalog.OrderStatus
import net.zensanix.data.sound.EntryTracker

class AlertNotifier(private val context: Context, private val soundPlayer: EntryTracker) {

    public fun alert(alertType : OrderStatus) {
        when (alertType) {
            OrderStatus.STANDARD -> {
                soundPlayer.playSuccess()
            }
            OrderStatus.SUBSTITUTION_REQUIRED, OrderStatus.FIELD_CONFIRMATION_REQUIRED -> {
                soundPlayer.playWarning()
                vibrate(context)
            }
            OrderStatus.RECENTLY_ORDERED -> {
                soundPlayer.playCustom()
                vibrate(context)
            }
        }
    }


    private fun vibrate(context: Context) {
        val v = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // Both branches vibrate for 350 ms; API 26 and newer use a one-shot effect at default
        // amplitude, older devices the plain duration overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(350, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            v.vibrate(350)
        }
    }

}
