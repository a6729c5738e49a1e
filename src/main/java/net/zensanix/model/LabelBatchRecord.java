package net.zensanix.model;

/**
 * A row of the batches table of the label database, as LabelBatchRecordDao reads it.
 */
public final class LabelBatchRecord extends NamedId {

    public LabelBatchRecord() {
    }

    public LabelBatchRecord(Long id, String name) {
        super(id, name);
    }
}
