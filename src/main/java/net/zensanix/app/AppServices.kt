/*
 * Wires the application's services for AppComponent. Settings, printer manager, sound player and
 * device info are lazy, so each is built once on first use and then shared, while the assortment
 * repository is built eagerly when AppServices is constructed. Every getter-backed property and
 * get... method builds or opens a new object on each call, so a caller that needs one instance
 * must keep it.
 */
package net.zensanix.app

import android.content.Context
import n25c.net.android.RequestFactory
import n25c.net.android.okhttp.OkHttpRequestFactory
import app.net.printing.domain.printer.Printer
import java.util.Date
import net.zensanix.app.format.TemplateRenderer
import net.zensanix.dao.impls.CatalogDatabase
import net.zensanix.dao.impls.CustomerDatabase
import net.zensanix.dao.impls.OrderDaoHelper
import net.zensanix.assortment.AssortmentManager
import net.zensanix.assortment.AssortmentManagerImpl
import net.zensanix.printing.managers.IPrinterManager
import net.zensanix.assortment.LabelFormatter
import net.zensanix.assortment.LabelPrinterImpl
import net.zensanix.assortment.ReceiptPrinter
import net.zensanix.assortment.ReceiptPrinterImpl
import net.zensanix.customers.repository.SqliteAssortmentRepository
import net.zensanix.customers.repository.CustomerRepository as SqliteCustomerRepository
import net.zensanix.di.component.AppComponent
import net.zensanix.printing.manager.PrinterCache
import net.zensanix.printing.manager.PrinterManager
import net.zensanix.printing.manager.PrinterManagerImpl
import net.zensanix.repository.AssortmentRepository
import net.zensanix.repository.CustomerRepository
import net.zensanix.repository.DataStore
import net.zensanix.repository.ReachabilityChecker
import net.zensanix.repository.RemoteApi
import net.zensanix.data.sound.SoundPlayer
import net.zensanix.helpers.ApkDownloader
import net.zensanix.helpers.DeviceInfoProvider
import net.zensanix.helpers.DeviceInfo2
import net.zensanix.helpers.OperationHandle
import net.zensanix.helpers.OrderUploadImpl
import net.zensanix.helpers.OrderUploadTask
import net.zensanix.helpers.OrderUploader
import net.zensanix.helpers.PreferenceAppSettings
import net.zensanix.ifaces.SettingsManager
import net.zensanix.model.Customer
import net.zensanix.model.Order

class AppServices(private val context: Context) : AppComponent {

    override fun getUpdateChecker(): ApkDownloader = ApkDownloader()

    private val settingsManager: SettingsManager by lazy {
        PreferenceAppSettings(context)
    }

    private val printerManagerImpl: PrinterManager by lazy {
        PrinterManagerImpl(PrinterCache())
    }

    private val systemSoundPlayer: SoundPlayer by lazy {
        SoundPlayer(context)
    }
    private val clientInfo: DeviceInfoProvider by lazy {
        DeviceInfo2(context)
    }
    override fun getReceiptPrinterDriver(
        printer: Printer
    ): ReceiptPrinter {
        return ReceiptPrinterImpl(printer, TemplateRenderer())
    }

    override fun getLabelPrinterDriver(printer: Printer): IPrinterManager {
        // Each driver gets a LabelFormatter holding the Date of this call, not the time of each
        // print.
        return LabelPrinterImpl(printer, LabelFormatter(Date()))
    }
    /**
     * A new AssortmentManagerImpl on each read, sharing the same settings manager and repository.
     */
    override val assortmentManager: AssortmentManager
        get() = AssortmentManagerImpl(apiService, dataStore)
    override val apiService: SettingsManager
        get() = this.settingsManager
    override val localStorage: PrinterManager
        get() = printerManagerImpl

    override val syncManager: SoundPlayer
        get() = this.systemSoundPlayer
    /**
     * Opened eagerly when AppServices is constructed and shared by every AssortmentManagerImpl the
     * assortmentManager getter creates.
     */
    private val dataStore: AssortmentRepository = SqliteAssortmentRepository(context)

    override val deviceInfo: DeviceInfoProvider
        get() = clientInfo

    override fun getCustomerAssortment(
        customer: Customer,
        orderType: String
    ): RemoteApi {
        // Opens the catalog for the given customer and order type on each call.
        return CatalogDatabase.openCatalog(customer, orderType)
    }
    override val labelRepository: DataStore
        get() = OrderDaoHelper.getInstance()

    override val timeProvider: CustomerRepository
        get() = SqliteCustomerRepository(context, apiService)

    override fun getCustomerRepository(customer: Customer): ReachabilityChecker {
        // Opens the customer's database on each call; AlertEvaluator keeps one per instance.
        return CustomerDatabase.openCustomer(customer)
    }

    override val requestFactory: RequestFactory
        get() {
            // Timeouts are read from the settings on each access and widened to Long, so a changed
            // setting applies to the next factory requested.
            return OkHttpRequestFactory(
                apiService.getNetConnectTimeoutSeconds().toLong(),
                apiService.getNetWriteTimeoutSeconds().toLong(),
                apiService.getNetReadTimeoutSeconds().toLong()
            )
        }

    override fun getOrderUploader(order: Order): OperationHandle {
        // Each call makes a new upload task, and getOrderUploadListener a new listener; nothing
        // here links the two.
        return OrderUploadTask(order)
    }

    override fun getOrderUploadListener(order: Order): OrderUploader {
        return OrderUploadImpl(order)
    }

}
