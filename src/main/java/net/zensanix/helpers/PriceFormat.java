/*
 * Formats prices with two decimals; the currency pattern puts the default locale's currency symbol
 * in front, so 3.5 gives "$3.50" in a US locale.
 */
package net.zensanix.helpers;

import java.text.DecimalFormat;

public final class PriceFormat {

    public static final DecimalFormat currencyFormat = new DecimalFormat("\u00a40.00");
    public static final DecimalFormat decimalFormat = new DecimalFormat("0.00");

    public static String formatCurrency(double price) {
        return currencyFormat.format(price);
    }

}
