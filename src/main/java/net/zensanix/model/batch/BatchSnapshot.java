package net.zensanix.model.batch;

import net.zensanix.model.ReceiptFormatRecord;

/**
 * Scaled down version of a {@link net.zensanix.model.ReceiptFormatRecord}.
 */
public final class BatchSnapshot {

    public long id;

    private String name;
    public String customer;
    private String note;

    /**
     * Private; the public constructor copies id, name, customer and note from a
     * ReceiptFormatRecord. name has no getter.
     */
    private BatchSnapshot(long id, String name, String customer, String note) {
        this.id = id;
        this.name = name;
        this.customer = customer;
        this.note = note;
    }

    public BatchSnapshot(ReceiptFormatRecord receiptFormatRecord) {
        this(receiptFormatRecord.id, receiptFormatRecord.name, receiptFormatRecord.customer, receiptFormatRecord.note);
    }

    public String getCustomer() {
        return customer;
    }

    public String getNote() {
        return note;
    }
}
