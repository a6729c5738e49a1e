package net.zensanix.model.batch;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import net.zensanix.assortment.FieldExtractor;
import net.zensanix.model.Transaction;

/**
 * Represents a record in a Batch
 */
public class BatchLabel implements Serializable {

    /**
     * The label's id
     */
    public long labelId;

    /**
     * The label's format
     */
    public LabelFormat format;

    /**
     * The batch values
     */
    public Map<String, String> values = new LinkedHashMap<>();
    /**
     * Transient, so it is not serialized. Java deserialization leaves it null, so resolveFields
     * needs an instance built by a constructor.
     */
    private final transient FieldExtractor resolver = new FieldExtractor();

    public BatchLabel(long id, LabelFormat format) {
        labelId = id;
        this.format = format;
    }

    /**
     * Id 0 marks a label that is not stored yet; BatchManager.addLabelToBatch assigns a real id.
     */
    public BatchLabel(LabelFormat format) {
        labelId = 0;
        this.format = format;
    }

    /**
     * Resolve fields from an assortment item
     *
     * @return true if operation was successful
     */
    public boolean resolveFields(Transaction item) {
        // Writes a value for every field of the format, in the format's field order; values under
        // other names are kept.
        if (format != null) {
            resolver.item = item;
            for (LabelField field : format.fields.values()) {
                putValue(field.name, resolver.resolveField(field.name));
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Get a value or default
     *
     * @param name         field name
     * @param defaultValue default value
     */
    public String getValueOrDefault(String name, String defaultValue) {
        // A stored null is treated the same as a missing key.
        String value = values.get(name);
        return value == null ? defaultValue : value;
    }

    public void putValue(String name, String value) {
        values.put(name, value);
    }
}
