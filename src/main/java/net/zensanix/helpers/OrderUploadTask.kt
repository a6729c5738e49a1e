/*
 * Uploads one order as soon as the task is built and reports the outcome once. The init block runs
 * start, whose every path ends in finish, which records the outcome. finish and the two
 * registration methods each call deliver, so a callback set after the outcome still receives it.
 * Cancelling disposes the request and blocks later delivery.
 */
package net.zensanix.helpers

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.IOException
import net.zensanix.app.ZensaNixApp
import net.zensanix.model.Order

/**
 * Sends one order to the order server, starting at once. The body is the order JSON with the
 * items array under "items"; a 2xx answer whose JSON carries "confirmation" confirms the order.
 * Callbacks run on the main thread, also when registered after the outcome.
 */
class OrderUploadTask(private val order: Order) : OperationHandle {

	private val uploader: OrderUploader = ZensaNixApp.appComponent.getOrderUploadListener(order)
	private var successCallback: ((Order) -> Unit)? = null
	private var failureCallback: ((Order, Exception) -> Unit)? = null
	private var disposable: Disposable? = null
	private var cancelled = false
	private var done = false
	private var failure: Exception? = null

	/**
	 * Runs after the property initializers above, so uploader is set before start reads it.
	 */
	init
	{
		start()
	}

	private fun start()
	{
		if (!uploader.isUploadable())
		{
			finish(IllegalStateException("Only unsent orders can be sent."))
			return
		}
		if (uploader.hasNoDetails())
		{
			finish(IllegalStateException("The order has no items."))
			return
		}
		try
		{
			// Counted before the body is built, so an attempt that throws while building still
			// counts.
			uploader.incrementAttempts()
			val json = uploader.buildOrderJson()
			json.put("items", uploader.buildItemsJson())
			disposable = uploader.buildUploadRequest(json).execute()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe({ response ->
					val status = response.statusCode ?: 0
					// A null parse result gives an empty confirmation, which fails below.
					val confirmation = uploader.parseJson(response.body)?.optString("confirmation", "") ?: ""
					// Status is checked first: a 500 carrying a confirmation still fails, and a
					// missing status counts as 0.
					if (status !in 200..299)
					{
						finish(IOException("The server answered $status."))
					}
					else if (confirmation.isEmpty())
					{
						finish(IOException("The server sent no confirmation."))
					}
					else
					{
						uploader.confirm(confirmation)
						finish(null)
					}
				}, { e -> finish(e as? Exception ?: Exception(e)) })
		}
		catch (e: Exception)
		{
			finish(e)
		}
	}

	private fun finish(error: Exception?)
	{
		// Only the first outcome is kept, and none is recorded after cancel.
		if (done || cancelled) return
		done = true
		failure = error
		deliver()
	}

	private fun deliver()
	{
		if (!done || cancelled) return
		val error = failure
		if (error == null)
		{
			successCallback?.invoke(order)
		}
		else
		{
			failureCallback?.invoke(order, error)
		}
	}

	override fun cancel()
	{
		cancelled = true
		disposable?.dispose()
	}

	override fun onFailure(callback: Function2<Order, Exception, Unit>)
	{
		failureCallback = { o, e -> callback.invoke(o, e) }
		// Replays a failure recorded before registration, e.g. a check that failed during
		// construction.
		if (failure != null) deliver()
	}

	override fun onSuccess(callback: Function1<Order, Unit>)
	{
		successCallback = { o -> callback.invoke(o) }
		if (done && failure == null) deliver()
	}

	override fun isCancelled(): Boolean = cancelled

	override fun isDone(): Boolean = done

	override fun getError(): Exception? = failure
}
