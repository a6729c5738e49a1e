/*
 * Computes order totals and estimated cost as Singles that run on the io scheduler, reading data
 * through Services.apiClient. Every failure, including being run on the main thread, is replaced
 * by zero values, so callers cannot tell an error apart from an empty order.
 */
package net.zensanix.loading

import android.os.Looper
import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import net.zensanix.assortment.FieldExtractor
import net.zensanix.catalog.CustomSum
import net.zensanix.catalog.UnitType
import net.zensanix.model.LabelItem
import net.zensanix.model.Order
import net.zensanix.model.Transaction
import java.util.concurrent.Callable

object OrderPricing {

    @JvmStatic
    fun getOrderInfo(order: Order): Single<OrderTotals> =
            Single.fromCallable(Callable {

                // Runs inside the callable, so with subscribeOn(io) it passes; if it throws,
                // onErrorReturn turns that into zeros.
                checkNotOnMainThread()

                val labels = Services.apiClient.getOrderDetails(order)
                val cost = Services.apiClient.getOrderTotal(order)
                // Null quantities count as 0: quantities 2, null and 3 give pieceCount 5 and
                // lineCount 3.
                val count = labels.sumOf { it.quantity ?: 0 }

                val count1 = labels.size
                OrderTotals(
                    cost,
                    count1,
                    count)
            })
                    .subscribeOn(Schedulers.io())
                    .onErrorReturn(EmptyOrderInfoFallback)

    private object EmptyOrderInfoFallback : Function<Throwable, OrderTotals> {

        override fun apply(thr: Throwable) =
                OrderTotals(
                        0.0,
                        0,
                        0)
    }

    private object ZeroCostFallback : Function<Throwable, Double> {

        override fun apply(thr: Throwable) = 0.0
    }

    @JvmStatic
    fun estimateCost(
            configuration: CustomSum,
            order: Order): Single<Double> =
        run {
            // One extractor per call, reused for every item by reassigning item, so items must be
            // processed one at a time.
            val fieldExtractor = FieldExtractor()
            val field = configuration.field
            val sumType = configuration.sumType
            Callable {

                checkNotOnMainThread()

                val items = Services.apiClient.getOrderDetails(order)
                val transactions = Services.apiClient.getCatalogItems(order)
                // Catalog transactions are grouped by number; each label matches the first
                // transaction with its sku whose note equals its sellPack, or null.
                val map = transactions.groupBy { it.number }

                items.map<LabelItem, Pair<LabelItem, Transaction?>> {
                    it to map[it.sku]?.firstOrNull { t -> t.note == it.sellPack }
                }.sumOf {

                    val (labelItem, transaction) = it
                    // The label's own attribute wins; only when it is null is the field resolved
                    // from the matched transaction, which itself may be null.
                    val string = labelItem.getAttribute(field)
                            ?: run {
                        fieldExtractor.item = transaction
                        fieldExtractor.resolveField(field)
                    }
                    // Missing or unparseable values count as 0.0.
                    val double = string?.toDoubleOrNull() ?: 0.0
                    // For value "2.5" and quantity 4, LINE adds 2.5 while PIECE adds 10.0.
                    val amount = when (sumType) {
                        UnitType.LINE ->
                            double
                        UnitType.PIECE ->
                            double * labelItem.quantity
                    }
                    amount
                }
            }.let {
                Single.fromCallable(it)
            }.subscribeOn(Schedulers.io())
                .onErrorReturn(ZeroCostFallback)   }

    /**
     * Compares the current thread with the main looper's thread and throws
     * IllegalArgumentException on a match.
     */
    private fun checkNotOnMainThread() {
        if (Thread.currentThread() == Looper.getMainLooper().thread)
            throw IllegalArgumentException("This task should not be run on the main thread.")
    }
}
