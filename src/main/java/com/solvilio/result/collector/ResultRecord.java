package com.solvilio.result.collector;

import com.solvilio.dataman.sdk.ResultFlags;

import java.util.Date;
import java.util.HashSet;

/***
 * Contains a ResponseEntry and other metadata about it.
 */
public final class ResultRecord {
    /**
     * Leaves entry null. Collector code dereferences entry.key, so entry must be set before such a
     * record is stored or joined.
     */
    public ResultRecord() {
    }

    private ResultRecord(ResponseEntry entry) {
        this();
        this.entry = entry;
    }
    /**
     * Builds the entry with key (resultType, responseId). The record carries no contained,
     * referred or required ids until they are added.
     */
    public ResultRecord(ResultFlags resultType, int responseId, Object item, Date responseDate) {
        this(new ResponseEntry(new ResultKey(resultType, responseId), item, responseDate));
    }

    /**
     * Number of times this record has been used.
     */
    int useCount = 0;
    /**
     * Result id's that are actually contained in this response.
     */
    public HashSet<Integer> containedResultIds = new HashSet<Integer>();
    /**
     * Image id's that are actually contained in this response.
     */
    public HashSet<Integer> containedImageIds = new HashSet<Integer>();
    /**
     * Result id's that are referred to by this response (id's that this record needs to arrive before it can be returned for processing).
     */
    public HashSet<Integer> referredResultIds = new HashSet<Integer>();
    /**
     * Image id's that are referred to by this response (id's that this record needs to arrive before it can be returned for processing).
     */
    public HashSet<Integer> referredImageIds = new HashSet<Integer>();
    /**
     * Dependencies of this response as a hash set of (result type,id) keys.
     * All listed keys must be available before this response is considered complete.
     */
    public HashSet<ResultKey> requiredKeys = new HashSet<ResultKey>();
    /**
     * Data entry this object associates in this ResultRecord.
     */
    ResponseEntry entry;

    /** Records that the given results are referred to by this object. */
    public final void addReferredResults(Iterable<Integer> resultIds) {
        // Referred ids link this record to records that contain them, and ComplexResult.join
        // merges on such overlaps.
        for (Integer rid : resultIds) {
            referredResultIds.add(rid);
        }
    }

    /** Records that result rid is included in the content of this record. */
    public final void addContainedResult(int resultId) {
        containedResultIds.add(resultId);
    }

    /** Records that the given results are included in the content of this record. */
    public final void addContainedResults(Iterable<Integer> resultIds) {
        for (Integer rid : resultIds) {
            containedResultIds.add(rid);
        }
    }

    /** Records that the given images are referred to by this object. */
    public final void addReferredImages(Iterable<Integer> imageIds) {
        for (Integer iid : imageIds) {
            referredImageIds.add(iid);
        }
    }

    /** Adds a key that must be present before this record is complete. */
    public final void addRequiredKey(ResultKey key) {
        // Checked in ComplexResult.isComplete against recordsByKey; duplicate keys collapse in the
        // set.
        requiredKeys.add(key);
    }
}
