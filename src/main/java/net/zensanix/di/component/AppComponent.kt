package net.zensanix.di.component

import net.zensanix.assortment.AssortmentManager
import net.zensanix.assortment.FieldHistorySource
import net.zensanix.assortment.ReceiptPrinter
import net.zensanix.helpers.ApkDownloader
import net.zensanix.helpers.DeviceInfoProvider
import net.zensanix.helpers.OperationHandle
import net.zensanix.helpers.OrderUploader
import net.zensanix.model.Customer
import net.zensanix.model.Order
import net.zensanix.printing.manager.PrinterManager
import net.zensanix.repo.AppSettings
import net.zensanix.repository.CustomerRepository
import net.zensanix.repository.DataStore
import net.zensanix.repository.ReachabilityChecker
import net.zensanix.repository.RemoteApi
import app.net.printing.domain.printer.Printer
import n25c.net.android.RequestFactory
import net.zensanix.data.sound.EntryTracker

/**
 * Object graph the app resolves its services from. Getters under Singletons take no arguments;
 * getters under Dynamic build their result from the customer, order, order type or printer passed
 * in, so callers must already hold that value.
 */
interface AppComponent {

    /* Singletons */

    fun getApiService(): AppSettings

    fun getLocalStorage(): PrinterManager

    fun getSyncManager(): EntryTracker

    fun getLabelRepository(): DataStore

    fun getAnalytics(): RequestFactory

    fun getPreferences(): DeviceInfoProvider

    fun getLogger(): ApkDownloader

    fun getDeviceRepository(): AssortmentManager

    fun getTimeProvider(): CustomerRepository

    /* Dynamic */

    fun getOrderRepository(customer: Customer): ReachabilityChecker

    fun getUserRepository(order: Order): OrderUploader

    fun getCustomerAssortment(user: Customer, orderType: String): RemoteApi

    fun getUserSession(order: Order): OperationHandle

    fun getPrinterDriver(printer: Printer): FieldHistorySource

    fun getPrinterConfig(printer: Printer): ReceiptPrinter
}
