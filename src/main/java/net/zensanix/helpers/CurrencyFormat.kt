package net.zensanix.helpers

/** Formats an amount as currency, the way PriceFormat.formatCurrency does. */
fun Double.formatCurrency(): String = PriceFormat.formatCurrency(this)
