/*
 * Serializable label item record with public fields and bean accessors. getAttribute maps a
 * case-insensitive attribute name to a display string. The four boolean flags can also be read and
 * written by a 1-based index.
 */
package net.zensanix.model;

import java.io.Serializable;

import net.zensanix.helpers.PriceFormat;

public final class LabelItem implements Serializable {

    public Long id;
    public long batchId;
    private String notes;
    /**
     * Starts as an empty string rather than null, so getAttribute("reason") on a fresh item
     * returns "".
     */
    public String reason = "";
    public double weight;

    public String sellPack;

    public double unitCost;

    public String description;
    public String sku;

    public String supplier;

    /**
     * Boxed so that null can mean no retail price, in which case getAttribute("srp") returns null.
     */
    private Double retailPrice;

    public Double listPrice;

    public int quantity;
    public String location;
    public boolean flagOne, flagTwo, flagThree, flagFour;
    public boolean active;

    public LabelItem() {
    }

    /**
     * Indices 1 to 4 map to flagOne through flagFour, and any other index, such as 0 or 5, reads
     * as false.
     */
    public boolean getFlag(int index) {
        switch (index) {
            case 1: return flagOne;
            case 2: return flagTwo;
            case 3: return flagThree;
            case 4: return flagFour;
            default: return false;
        }
    }

    /**
     * An index outside 1 to 4 changes nothing.
     */
    public void setFlag(int index, boolean value) {
        switch (index) {
            case 1: flagOne = value; break;
            case 2: flagTwo = value; break;
            case 3: flagThree = value; break;
            case 4: flagFour = value; break;
        }
    }

    /**
     * The name is lower-cased before matching, so "SKU" and "sku" both return sku, and attribute
     * must be non-null. "srp" formats retailPrice with PriceFormat.decimalFormat. "quantity" is
     * rendered in decimal, so 12 becomes "12". Names with no case return null.
     */
    public String getAttribute(String attribute) {
        switch (attribute.toLowerCase()) {
            case "reason":
                return reason;
            case "sku":
                return sku;
            case "srp":
                return retailPrice != null ? PriceFormat.decimalFormat.format(retailPrice) : null;
            case "sellpack":
                return sellPack;
            case "quantity":
                return Integer.toString(quantity);
            default:
                return null;
        }
    }

    public String getReason() {
        return reason;
    }

    public boolean isActive() {
        return active;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getSellPack() {
        return sellPack;
    }

    public void setSellPack(String sellPack) {
        this.sellPack = sellPack;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setBatchId(long batchId) {
        this.batchId = batchId;
    }

    public void setUnitCost(double unitCost) {
        this.unitCost = unitCost;
    }

    public Double getListPrice() {
        return listPrice;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Double getRetailPrice() {
        return retailPrice;
    }

    public void setRetailPrice(Double retailPrice) {
        this.retailPrice = retailPrice;
    }
}
