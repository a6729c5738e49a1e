package net.zensanix.model;

/**
 * A row of the labels table of the label database: a label of a batch, printed with the label
 * format named formatId.
 */
public final class LabelRecord {

    public Long id;
    public Long batchId;
    public String formatId;

    public LabelRecord() {
    }

    public LabelRecord(Long id, Long batchId, String formatId) {
        this.id = id;
        this.batchId = batchId;
        this.formatId = formatId;
    }

    public Long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Long getBatchId() {
        return batchId;
    }

    public void setBatchId(long batchId) {
        this.batchId = batchId;
    }

    public String getFormatId() {
        return formatId;
    }

    public void setFormatId(String formatId) {
        this.formatId = formatId;
    }
}
