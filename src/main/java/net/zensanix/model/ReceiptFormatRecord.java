package net.zensanix.model;

/**
 * A row of the print_order_formats table of the LabelFormat database: a receipt template, by file
 * name, with its master and detail parts.
 */
public final class ReceiptFormatRecord {

    public Long id;
    public String filename;
    public String masterTemplate;
    public String detailTemplate;

    public ReceiptFormatRecord() {
    }

    public ReceiptFormatRecord(Long id, String filename, String masterTemplate, String detailTemplate) {
        this.id = id;
        this.filename = filename;
        this.masterTemplate = masterTemplate;
        this.detailTemplate = detailTemplate;
    }
}
