package net.zensanix.model.batch;

import net.zensanix.model.ReceiptFormatRecord;

/**
 * Scaled down version of a {@link net.zensanix.model.ReceiptFormatRecord}.
 */
public final class BatchSnapshot {

    public long id;

    private String name;
    public String masterTemplate;
    private String detailTemplate;

    /**
     * Private; the public constructor copies id, name, masterTemplate and detailTemplate from a
     * ReceiptFormatRecord. name has no getter.
     */
    private BatchSnapshot(long id, String name, String masterTemplate, String detailTemplate) {
        this.id = id;
        this.name = name;
        this.masterTemplate = masterTemplate;
        this.detailTemplate = detailTemplate;
    }

    public BatchSnapshot(ReceiptFormatRecord receiptFormatRecord) {
        this(receiptFormatRecord.id, receiptFormatRecord.filename, receiptFormatRecord.masterTemplate, receiptFormatRecord.detailTemplate);
    }

    public String getMasterTemplate() {
        return masterTemplate;
    }

    public String getDetailTemplate() {
        return detailTemplate;
    }
}
