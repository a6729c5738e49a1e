package net.zensanix.model;

/**
 * A row of the assortment_listing table of the User database: the catalog (label, the
 * assortment column) a customer orders from for an order type.
 */
public final class AssortmentListing {

    public String customerId;
    public String orderType;
    public String label;

    public AssortmentListing() {
    }

    public AssortmentListing(String customerId, String orderType, String label) {
        this.customerId = customerId;
        this.orderType = orderType;
        this.label = label;
    }
}
