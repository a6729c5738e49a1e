/*
 * Watches a Completable, showing a short toast on error and disposing the subscription kept from
 * onSubscribe when it completes or fails.
 */
package net.zensanix.printing.observers

import android.content.Context
import android.widget.Toast
import io.reactivex.CompletableObserver
import io.reactivex.disposables.Disposable

class CompletableErrorObserver(private val context: Context) : CompletableObserver {
    private var disposable: Disposable? = null

    override fun onComplete() {
        disposable?.dispose()
    }

    override fun onSubscribe(d: Disposable) {
        disposable = d
    }

    /**
     * Every error gets the same generic message; the Throwable is neither shown nor logged.
     */
    override fun onError(e: Throwable) {
        Toast.makeText(
            context,
            "A printer error occurred, please try again. If the issue continues, please contact your wholesaler.",
            Toast.LENGTH_SHORT
        ).show()
        disposable?.dispose()
    }
}
