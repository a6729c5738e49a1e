package com.solvilio.result.collector;

import com.solvilio.dataman.sdk.ResultFlags;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * An immediate result object that can be incomplete, waiting for additional simple results
 * that join together the related image, text and code graphics.
 * Each DataMan response with any type creates a SimpleResultObject. When these are joined
 * together, a ComplexResultObject is created from them. This means that ComplexResultObject
 * contains one or more SimpleResultObject, logically connected together.
 * When a complex result contains all SimpleResultObjects that it needs to present a complete
 * result, it is considered "complete".
 */
public final class ComplexResult {
    /**
     * Ids merged from every added record. join compares these sets, and isComplete checks the
     * referred ids against the contained ones.
     */
    private HashSet<Integer> containedResultIds = new HashSet<Integer>();
    private HashSet<Integer> referredResultIds = new HashSet<Integer>();
    private HashSet<Integer> containedImageIds = new HashSet<Integer>();
    private HashSet<Integer> referredImageIds = new HashSet<Integer>();
    /**
     * Union of the records' required keys. Each one must be a key of recordsByKey before this
     * result counts as complete.
     */
    private HashSet<ResultKey> requiredKeys = new HashSet<ResultKey>();


    public EnumSet<ResultFlags> types = EnumSet.noneOf(ResultFlags.class);
    public HashMap<ResultKey, ResultRecord> recordsByKey = new HashMap<ResultKey, ResultRecord>();

    /**
     * Tries to join this results object with another, returns true if they were successfully
     * joined together.
     * @param other Another ComplexResultObject to join with.
     */
    public final boolean join(ComplexResult other)
    {
        // Joins when ids overlap: a shared contained result id, or contained ids on one side that
        // match referred ids on the other. Example: a record containing result 5 joins one whose
        // SVG refers to result 5.
        if (intersects(containedResultIds, other.referredResultIds) ||
                intersects(containedImageIds, other.referredImageIds) ||
                intersects(other.containedResultIds, referredResultIds) ||
                intersects(other.containedImageIds, referredImageIds) ||
                intersects(containedResultIds, other.containedResultIds)) {
            // copy all contained items in this object into the destination object 'other'.
            for (ResultRecord r : recordsByKey.values()) {
                other.add(r);
            }
            return true;
        }
        return false;
    }

    /**
     * Adds a ResultRecordObject to this ComplexResultObject. This does not verify that the record object is
     * part of this complex result object; use Join() to make sure.
     * @param record ResultRecordObject to add to this ComplexResultObject.
     */
    public final void add(ResultRecord record)
    {
        recordsByKey.put(record.entry.key, record);
        types.add(record.entry.key.type);

        // add the related ids into here.
        for (int id: record.containedResultIds) {
            containedResultIds.add(id);
        }
        for (int id: record.containedImageIds) {
            containedImageIds.add(id);
        }
        for (int id: record.referredResultIds) {
            referredResultIds.add(id);
        }
        for (int id: record.referredImageIds) {
            referredImageIds.add(id);
        }

        for (ResultKey rk: record.requiredKeys) {
            requiredKeys.add(rk);
        }
    }

    /**
     * Checks if this ComplexResultObject is complete.
     * When a ComplexResultObject contains all requested simple results that match to the given
     * types and ids, it is "complete".
     * @param requestedTypes Collected result types.
     */
    public final boolean isComplete(EnumSet<ResultFlags> requestedTypes) {
        // all requested types are included when this ComplexResultObject has all types
        if (!this.types.equals(requestedTypes)) {
            // has any other or less types than required
            return false;
        }

        // if referred image ids are not contained, we are incomplete
        if (this.types.contains(ResultFlags.IMAGE)) {
            for (int id: referredImageIds) {
                if (!containedImageIds.contains(id)) {
                    return false;
                }
            }
        }
        // Referred result ids are only checked when a READ_XML record is part of this result.
        if (this.types.contains(ResultFlags.READ_XML)) {
            for (int id: referredResultIds) {
                if (!containedResultIds.contains(id)) {
                    return false;
                }
            }
        }

        // Required keys come from addImageKeys. Example: a results XML naming image 4 requires
        // IMAGE[4] when images are collected.
        for (ResultKey rk: requiredKeys) {
            if (!recordsByKey.containsKey(rk)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Converts a ComplexResultObject into a ResultBatchObject (which contains all ResponseEntries).
     */
    public static ResultBatch toBatch(ComplexResult complex)
    {
        // Entry order in the batch follows HashMap iteration order, not arrival order.
        ResultBatch batch = new ResultBatch();
        HashSet<ResultKey> processed = new HashSet<ResultKey>(complex.recordsByKey.size());

        // loop through all records
        for (ResultKey k: complex.recordsByKey.keySet()) {
            if (!processed.contains(k)) {
                // add the record to the batch entries
                ResultRecord rr = complex.recordsByKey.get(k);
                batch.entries.add(rr.entry);
                processed.add(k);
            }
        }

        return batch;
    }

    @Override
    public final String toString() {
        return String.format("SimpleResults=(%s), Contains: Results=%s, Images=%s; RefersTo: Results=%s, Images=%s",
                describeKeys(), joinIds(containedResultIds), joinIds(containedImageIds), joinIds(referredResultIds), joinIds(referredImageIds));
    }

    /**
     * Forms a brief comma-separated string describing the individual result records in this complex result.
     */
    public final String describeKeys() {
        StringBuilder sb = new StringBuilder();
        // Output is "type[id]" pairs joined by commas, used in log messages.
        for (ResultKey k: recordsByKey.keySet()) {
            // add a comma before all but the first:
            sb.append(String.format("%s%s[%d]", sb.length()>0 ? "," : "", k.type, k.id));
        }
        return sb.toString();
    }
    private static String joinIds(Iterable<Integer> ids) {
        StringBuilder sb = new StringBuilder();
        for (Integer id: ids) {
            sb.append(String.format("%s%s", sb.length() > 0 ? "," : "", id));
        }
        return sb.toString();
    }

    /**
     * True when any element of set2 is in set1; an empty set never intersects.
     */
    private static <T> boolean intersects(Set<T> set1, Set<T> set2) {
        for (T i: set2) {
            if (set1.contains(i)) {
                return true;
            }
        }
        return false;
    }
}
