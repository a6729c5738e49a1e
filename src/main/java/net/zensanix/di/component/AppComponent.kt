/*
 * Declares what the dependency graph hands out: shared objects as properties, and objects built
 * for one customer, order or printer through functions taking that value. The default methods at
 * the end give further names to those same members. Each one simply returns a property or forwards
 * to a factory function, so an implementation needs to supply only the abstract members.
 */
package net.zensanix.di.component

import net.zensanix.assortment.AssortmentManager
import net.zensanix.assortment.FieldHistorySource
import net.zensanix.printing.managers.IPrinterManager
import net.zensanix.assortment.ReceiptPrinter
import net.zensanix.helpers.ApkDownloader
import net.zensanix.helpers.DeviceInfoProvider
import net.zensanix.helpers.OperationHandle
import net.zensanix.helpers.OrderUploader
import net.zensanix.model.Customer
import net.zensanix.model.Order
import net.zensanix.printing.manager.PrinterManager
import net.zensanix.ifaces.SettingsManager
import net.zensanix.repository.CustomerRepository
import net.zensanix.repository.DataStore
import net.zensanix.repository.ReachabilityChecker
import net.zensanix.repository.RemoteApi
import app.net.printing.domain.printer.Printer
import n25c.net.android.RequestFactory
import net.zensanix.data.sound.EntryTracker

interface AppComponent {

    /* Singletons */

    val apiService: SettingsManager

    val localStorage: PrinterManager

    val syncManager: EntryTracker

    val labelRepository: DataStore

    val requestFactory: RequestFactory

    val deviceInfo: DeviceInfoProvider

    fun getUpdateChecker(): ApkDownloader

    val assortmentManager: AssortmentManager

    val timeProvider: CustomerRepository

    /* Dynamic */

    fun getCustomerRepository(customer: Customer): ReachabilityChecker

    fun getOrderUploadListener(order: Order): OrderUploader

    fun getCustomerAssortment(user: Customer, orderType: String): RemoteApi

    fun getOrderUploader(order: Order): OperationHandle

    fun getLabelPrinterDriver(printer: Printer): IPrinterManager

    fun getReceiptPrinterDriver(printer: Printer): ReceiptPrinter

    /* The names callers use for the parts above */

    fun getSettings(): SettingsManager = apiService
    /**
     * Every settings alias returns apiService, so all of them yield whatever instance that
     * property gives.
     */
    fun getAppSettings(): SettingsManager = apiService
    fun appSettings(): SettingsManager = apiService
    fun settings(): SettingsManager = apiService
    fun getAppContext(): SettingsManager = apiService
    fun orderTypeRepository(): SettingsManager = apiService
    /**
     * These printer manager aliases all read localStorage.
     */
    fun getPrinterManager(): PrinterManager = localStorage
    fun printerManager(): PrinterManager = localStorage
    fun printerProvider(): PrinterManager = localStorage
    fun getEntryTracker(): EntryTracker = syncManager
    fun entryTracker(): EntryTracker = syncManager
    fun getDataStore(): DataStore = labelRepository
    fun orderStore(): DataStore = labelRepository
    fun assortmentManager(): AssortmentManager = assortmentManager
    /**
     * This no-argument overload returns the CustomerRepository held by timeProvider, while
     * getCustomerRepository(customer) above returns a ReachabilityChecker; the parameter list
     * alone decides which one a caller gets.
     */
    fun getCustomerRepository(): CustomerRepository = timeProvider
    fun customerRepository(): CustomerRepository = timeProvider
    fun customers(): CustomerRepository = timeProvider
    /**
     * Typing the label printer driver as FieldHistorySource compiles only because IPrinterManager
     * is a FieldHistorySource; these aliases get whatever getLabelPrinterDriver returns for the
     * printer.
     */
    fun getFieldHistorySource(printer: Printer): FieldHistorySource = getLabelPrinterDriver(printer)
    fun fieldHistorySource(printer: Printer): FieldHistorySource = getLabelPrinterDriver(printer)
    fun getLabelPrinter(printer: Printer): FieldHistorySource = getLabelPrinterDriver(printer)
    fun printerManager(printer: Printer): IPrinterManager = getLabelPrinterDriver(printer)
    /**
     * The receipt aliases forward to getReceiptPrinterDriver with the same printer.
     */
    fun receiptPrinter(printer: Printer): ReceiptPrinter = getReceiptPrinterDriver(printer)
    fun getPrintService(printer: Printer): ReceiptPrinter = getReceiptPrinterDriver(printer)
    fun getPrinterService(printer: Printer): ReceiptPrinter = getReceiptPrinterDriver(printer)
}
