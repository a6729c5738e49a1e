/*
 * Watches a Progress stream only for its outcome: an error shows a short toast, and completion or
 * error disposes the subscription kept from onSubscribe.
 */
package net.zensanix.printing.observers

import android.content.Context
import android.widget.Toast
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import net.zensanix.app.format.Progress

class PrinterErrorObserver(private val context: Context?) : Observer<Progress> {
    private var disposable: Disposable? = null

    /**
     * Intermediate Progress values have no effect here.
     */
    override fun onNext(t: Progress) {
    }

    override fun onComplete() {
        disposable?.dispose()
    }

    override fun onSubscribe(d: Disposable) {
        disposable = d
    }

    override fun onError(e: Throwable) {
        Toast.makeText(
            context,
            "A printer error occurred, please try again. If the issue continues, please contact your wholesaler.",
            Toast.LENGTH_SHORT
        ).show()
        disposable?.dispose()
    }
}
