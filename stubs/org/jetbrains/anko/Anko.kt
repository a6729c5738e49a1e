// Stand-in for Anko Commons (org.jetbrains.anko:anko-commons 0.10.8), which no registry serves:
// only the members this app calls, written from its callers. The intent builder is the vendored
// org.jetbrains.anko.a.a_2 (src/main/java/org/jetbrains/anko/a/a_2.kt), which this file joins.
@file:JvmName("AnkoStandIn")
package org.jetbrains.anko

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/** Thrown when an intent extra has a type an Intent cannot hold. */
open class AnkoException(message: String = "") : RuntimeException(message)

// ---- intents

/** An intent for activity (or service) [T], with the given pairs as extras. */
inline fun <reified T : Any> Context.intentFor(vararg params: Pair<String, Any?>): Intent =
    org.jetbrains.anko.a.a_2.a(this, T::class.java, params)

/** Starts activity [T], with the given pairs as extras. */
inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    startActivity(org.jetbrains.anko.a.a_2.a(this, T::class.java, params))

// ---- views

@Suppress("UNCHECKED_CAST")
inline fun <reified T : View> Activity.find(id: Int): T = findViewById<View>(id) as T

// ---- background work

/** What a [doAsync] block runs in: it holds its receiver weakly, for [uiThread]. */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

internal object BackgroundExecutor {
    val executor: ExecutorService = Executors.newCachedThreadPool()
}

/**
 * Runs [task] on a background thread. A throwable from the task goes to [exceptionHandler]; with
 * none, it is printed and dropped (the thread pool must not die of it).
 */
fun <T> T.doAsync(
    exceptionHandler: ((Throwable) -> Unit)? = null,
    task: AnkoAsyncContext<T>.() -> Unit
): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return BackgroundExecutor.executor.submit<Unit> {
        try {
            context.task()
        } catch (t: Throwable) {
            if (exceptionHandler != null) exceptionHandler(t) else t.printStackTrace()
        }
    }
}

/**
 * Runs [f] on the main thread with the receiver of the [doAsync] block, unless that receiver is gone
 * or is an activity that is finishing. Returns false when [f] was not posted.
 */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    if (ref is Activity && ref.isFinishing) return false
    if (Looper.getMainLooper() == Looper.myLooper()) f(ref) else mainHandler.post { f(ref) }
    return true
}

// ---- dialogs

/** Builds an AlertDialog from the properties and buttons set in an [alert] block. */
class AlertBuilder(val ctx: Context) {
    private val builder = AlertDialog.Builder(ctx)

    var title: CharSequence? = null
        set(value) { field = value; builder.setTitle(value) }

    var message: CharSequence? = null
        set(value) { field = value; builder.setMessage(value) }

    fun positiveButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    fun negativeButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    fun show(): AlertDialog = builder.show()
}

/** An alert dialog builder set up by [init]; call show() on the result. */
fun Context.alert(init: AlertBuilder.() -> Unit): AlertBuilder = AlertBuilder(this).apply(init)

