/*
 * Serializable print batch with a fixed id, a customer name and an ordered list of labels that
 * ignores repeated adds of the same label.
 */
package net.zensanix.model.batch;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Represents a label print batch
 */
public class Batch implements Serializable {

    public static final String TAG = "d";
    public final long id;
    public String customerName = "un-named";
    public String itemLabel = "Order";
    public final ArrayList<BatchLabel> labels = new ArrayList<>();

    public Batch(long id, String customerName) {
        this.id = id;
        new StringBuilder("Creating Batch with id: ").append(id).append(" Customer: ").append(customerName);
        this.customerName = customerName;
        this.itemLabel = "Order";
    }

    /**
     * contains relies on BatchLabel equality, which for the shown BatchLabel is object identity.
     */
    public void addLabel(BatchLabel label) {
        // Ignore duplicates
        if (!labels.contains(label)) {
            labels.add(label);
        }
    }

    /**
     * For example, id 7 and customer "Main" give "7:Main".
     */
    public String toString() {
        return this.id + ":" + this.customerName;
    }

    /**
     * Returns a new list, so adding or removing entries does not change the batch, though the
     * BatchLabel objects are shared.
     */
    public ArrayList<BatchLabel> getLabels() {
        ArrayList<BatchLabel> records = new ArrayList<>();
        records.addAll(labels);
        return records;
    }
}
