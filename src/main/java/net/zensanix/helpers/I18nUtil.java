package net.zensanix.helpers;

import java.text.NumberFormat;

/**
 * Locale-aware formats.
 */
public final class I18nUtil {

    /** Amounts of money in the device's locale and currency. */
    public static final NumberFormat moneyFormat = NumberFormat.getCurrencyInstance();

    private I18nUtil() {
    }
}
