package net.zensanix.model;

/**
 * A row of the label_fields table of the label database: one value of a label, by field key.
 */
public final class LabelField {

    public Long id;
    public long labelId;
    public String key;
    public String value;

    public LabelField() {
    }

    public LabelField(Long id, long labelId, String key, String value) {
        this.id = id;
        this.labelId = labelId;
        this.key = key;
        this.value = value;
    }
}
