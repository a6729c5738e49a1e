/*
 * Holds one past order of an item and formats it as a one-line English summary.
 */
package net.zensanix.model;

import java.util.Date;
import java.util.Locale;

public class OrderInfo {

    public String name;
    public String sellPack;
    public String cost;
    public Date orderedDate;
    public int quantity;

    public OrderInfo(String name, Date orderedDate, int quantity, String sellPack, String cost) {
        this.name = name;
        this.orderedDate = orderedDate;
        this.quantity = quantity;
        this.sellPack = sellPack;
        this.cost = cost;
    }

    public OrderInfo() {
    }

    @Override
    public String toString() {

        // Without an orderedDate the fixed message is returned. Otherwise name "Bolt", quantity 3
        // and sellPack "EA" give "Bolt x 3 EA ordered on …", with the date in Date.toString form.
        boolean validOrder = orderedDate != null;

        if (validOrder) {
            return String.format(Locale.ENGLISH, "%s x %d %s ordered on %s at cost %s each",
                                 name, quantity, sellPack, orderedDate, cost);
        }

        return "Order information is unavailable.";
    }
}
