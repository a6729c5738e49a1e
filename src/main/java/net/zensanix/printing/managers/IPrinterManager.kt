package net.zensanix.printing.managers

import net.zensanix.assortment.FieldHistorySource

/**
 * A label printer driver as the label screens reach it (AppComponent.printerManager(printer)): it
 * prints the given labels with fetchHistory and reports Progress after each one.
 */
interface IPrinterManager : FieldHistorySource
