package com.solvilio.result.collector;

import android.graphics.Bitmap;
import android.util.Log;

import com.solvilio.dataman.sdk.DataManClient;
import com.solvilio.dataman.sdk.ResultFlags;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;

/**
 * Collects a set of related consecutive results from DataManClient and outputs them in a joined format.
 *
 * ResultCollector collects asynchronous results arriving from DataMan and tries to find related
 * results using the information present in the protocol. It will then join together the results
 * that must be seen together, and return them as a single batch.
 *
 * When a ResultCollector finds results that it can join together, it returns the grouped results
 * as a single ResultBatch through the listener, ResultListener.onBatchReady(ResultBatch).
 *
 * The ResultCollector will cache all simple results that arrive from the client until one of
 * two things: either the results can be joined together into one or more ResultBatch's that
 * it can return, or the oldest cached results expire.<br>
 * When expiryMillis passes after caching a result, no more such results will be returned
 * (such results are called "expired" results).
 *
 * There is also a limit on the number of results that the ResultCollector will cache at most.
 * If new results arrive so that the limit is exceeded, ResultCollector will discard the
 * oldest cached results.
 *
 * You can reset the ResultCollector by calling reset(). It will discard all cached results, stop
 * the cache expiry timer, and remove the listener. After resetting, the cache will be
 * empty.
 */
public final class ResultCollector  implements DataManClient.LineCallback, DataManClient.ImageCallback, DataManClient.ResultCallback, DataManClient.ReadStringCallback, DataManClient.TextCallback, DataManClient.StatisticsCallback, DataManClient.XmlCallback {

    /**
     * Called from the executor thread that processed the response.
     */
    public interface ResultListener
    {
        void onBatchReady(ResultBatch batch);
    }

    /**
     * Resets ResultCollector by discarding all remaining cached results, and removing the listener.
     */
    public final void reset()
    {
        // remove the listener
        listener = null;

        // clear all cached data
        stopExpiry();
        // Flushes every cached record regardless of age or count.
        clearAll();
    }

    /**
     * Read on executor threads without the lock. When it is null, finished batches are dropped.
     */
    public ResultListener listener;


    /**
     * Timer that triggers the expiry of this storage.
     */
    private Timer timer;
    /**
     * The latest expiry task that is currently scheduled; available for cancelling when re-scheduling.
     */
    private ExpiryTask expiryTask;
    /**
     * Runs all parsing, storage and listener calls for collected responses.
     */
    private Executor executor;
    public ResultCollector(DataManClient client, EnumSet<ResultFlags> types, Executor executor)
    {
        // NONE in the set is rejected even when other flags are also present.
        if (types.contains(ResultFlags.NONE)) {
            throw new IllegalArgumentException("No result type was set for the ResultCollector.");
        }
        // detect enabled result types
        collectedTypes = EnumSet.noneOf(ResultFlags.class);
        // Builds the set that isComplete compares against. A group is only complete when it holds
        // exactly these types.
        for(ResultFlags flag : types)
        {
            if (flag == ResultFlags.XML_CONTENT) {
                // XML_CONTENT is collected as READ_STRING
                collectedTypes.add(ResultFlags.READ_STRING);
            } else {
                collectedTypes.add(flag);
            }
        }
        // pass through the callbacks on the executor
        this.executor = executor;

        // initialize timers
        timer = new Timer();
        // Takes over all seven client listeners, replacing any that were set before. Responses of
        // uncollected types are dropped in handleResult.
        client.listeners.autoResponseListener = this;
        client.listeners.imageListener = this;
        client.listeners.statisticsListener = this;
        client.listeners.textListener = this;
        client.listeners.trainingListener = this;
        client.listeners.codeListener = this;
        client.listeners.dataListener = this;
    }

    /** Result types that this collector has been set to gather. */
    EnumSet<ResultFlags> collectedTypes;

    /*** Maximum number of simple results that we may have cached at any given time. */
    int maxResults = 1024;
    /*** Time to keep result responses from getting out-dated, before they are cleaned up automatically. */
    long expiryMillis = 1000 * 10;
    /*** How often the background task must clean up expired data. */
    private long cleanupPeriod = 1000; // ms
    /*** Lock object for storage access. */
    Object lock = new Object();
    /*** Simple results, waiting to be joined with other results. */
    LinkedList<ResultRecord> simpleResults = new LinkedList<ResultRecord>();
    /**
     * Mirrors the keys of simpleResults so findResult can skip the list scan for absent keys. Both
     * collections change together under lock.
     */
    HashMap<ResultKey, Boolean> storedKeys = new HashMap<ResultKey, Boolean>();



    /*** Stops the result expiry timer, if it is active at the moment. */
    final void stopExpiry() {
        // A cancelled TimerTask cannot be scheduled again, so the next collected response creates
        // a fresh ExpiryTask.
        synchronized (lock) {
            if (expiryTask != null) {
                // stop the automatic clean-up for now
                expiryTask.cancel();
                expiryTask = null;
                Log.w(ResultCollector.class.getSimpleName(), "Automatic cleanup stopped");
            }
        }
    }

    /*** Adds into the given ResultRecordObject the dependency requirements for the given image id. */
    final void addImageKeys(ResultRecord record, HashSet<Integer> imageIds) {
        // Adds keys only for the image types being collected. Example: image ids {4} with IMAGE
        // and IMAGE_GRAPHICS collected give IMAGE[4] and IMAGE_GRAPHICS[4].
        for (int imageId: imageIds) {
            if (collectedTypes.contains(ResultFlags.IMAGE)) {
                record.addRequiredKey(new ResultKey(ResultFlags.IMAGE, imageId));
            }
            if (collectedTypes.contains(ResultFlags.IMAGE_GRAPHICS)) {
                record.addRequiredKey(new ResultKey(ResultFlags.IMAGE_GRAPHICS, imageId));
            }
        }
    }

    /*** Builds the completed ComplexResultObjects from the data already in simpleResults. */
    final List<ComplexResult> buildComplexResults() {
        // Called with lock held. Groups are rebuilt from scratch on every stored response, so
        // incomplete ones are recomputed the next time.
        LinkedList<ComplexResult> complexes = new LinkedList<ComplexResult>();
        // first construct a ComplexResultObject for each of the simple results
        for (ResultRecord record: simpleResults) {
            Log.d(this.getClass().getSimpleName(), String.format(
                    "buildCompletedComplexResultsList: complex entry created: Type=%s, responseId=%d",
                    record.entry.key.type.toString(), record.entry.key.id));
            // one new ResultRecordObject requires a ComplexResultObject that corresponds to a single
            // entry, so create one ComplexResultObject; it will be joined to the incomplete list in
            // the next step
            ComplexResult singleComplex = new ComplexResult();
            // The first pass joins each record only into the last group, which merges runs of
            // related consecutive responses.
            singleComplex.add(record);

            // is there previous incomplete complex results on the list: try to join this single
            // complex result into the last incomplete complex result
            boolean successfulJoin = false;
            if (complexes.size() > 0) {
                // join moves singleComplex's records into the last group, which stays in the list.
                successfulJoin = singleComplex.join(complexes.getLast());
                if (successfulJoin) {
                    // the last complex result of the list now also contains the single one
                    Log.d(this.getClass().getSimpleName(), String.format("Join succeeded, result: [%s]", complexes.getLast().describeKeys()));
                }
            }
            if (!successfulJoin) {
                //if it could not be joined, add the single complex to the list.
                complexes.addLast(singleComplex);
            }
        }

        // if there are at least 2 incomplete complexes, build relationships between them
        while (complexes.size() >= 2) {
            boolean didSomeJoin = false;

            // Second pass: any pair sharing ids is merged, and the scan restarts after each join
            // because the list has changed. It ends when no pair joins or only one group remains.
            for (int joinFrom = 0; !didSomeJoin && joinFrom < complexes.size(); joinFrom++) {

                ComplexResult complexFrom = complexes.get(joinFrom);

                for (int joinTo = joinFrom + 1; !didSomeJoin && joinTo < complexes.size(); joinTo++) {

                    ComplexResult complexTo = complexes.get(joinTo);
                    Log.d(this.getClass().getSimpleName(), String.format("Join test for complex result [%s] into [%s]", complexFrom.describeKeys(), complexTo.describeKeys()));

                    didSomeJoin = complexFrom.join(complexTo);
                    if (didSomeJoin) {
                        // complexTo now contains both; remove complexFrom from the list.
                        Log.d(this.getClass().getSimpleName(), String.format("Join succeeded, result: [%s]", complexTo.describeKeys()));
                        // complexFrom's records now live in complexTo, so dropping it loses
                        // nothing.
                        complexes.remove(complexFrom);
                    }
                }
            }
            if (!didSomeJoin) {
                // when no more joins could be done, quit
                break;
            }
        }

        // return only the complete complex results of the list.
        List<ComplexResult> completedComplexResults = new ArrayList<ComplexResult>(); // only completed results ready to be returned
        // Incomplete groups are discarded here. Their records stay in simpleResults until they
        // expire or a later group completes.
        for (ComplexResult complex: complexes) {
            // check that all expected types and ids have arrived
            if (complex.isComplete(collectedTypes)) {
                Log.d(this.getClass().getSimpleName(), "buildCompletedComplexResultsList: *** complex entry ready ***: "+complex.toString());
                completedComplexResults.add(complex);
            } else {
                Log.d(this.getClass().getSimpleName(), "buildCompletedComplexResultsList: complex entry not ready, skipped: "+complex.toString());
            }
        }
        return completedComplexResults;
    }

    // ---------------------------------------------------------------------
    // ---- Auto-response handling to convert incoming parameters to storage entities: --
    final class ExpiryTask extends TimerTask {
        /**
         * Created only inside this class.
         */
        private ExpiryTask() {
        }

        /*** Runs the task. */
        @Override
        public final void run() {
            Log.d(getClass().getSimpleName(), "Expiry time: cleaning up timed-out simple results now");
            // Runs on the Timer thread. It drops records older than expiryMillis and trims the
            // cache to maxResults; with the defaults, records older than 10000 ms go.
            evict(false, new Date().getTime() - expiryMillis, maxResults);

            // don't cleanup again, if no more data left!
            synchronized (lock) {
                if (simpleResults.isEmpty()) {
                    // Stops the task once nothing is cached; the next collected response restarts it.
                    stopExpiry();
                }
            }
        }
    }

    /**
     * Runs on the DataMan callback thread; parsing and storage are handed to the executor.
     */
    private void handleResult(ResultFlags type, int responseId, Object data) {
        // results of types that are not collected are skipped
        if (!collectedTypes.contains(type)) {
            Log.w(ResultCollector.this.getClass().getSimpleName(), String.format(
                    "OnAutomaticResponseArrived: Incoming automatic result skipped: this type of data is not collected now (type=%s, responseId=%d)",
                    type.toString(), responseId));
            new ResponseEntry(new ResultKey(type, responseId), data, new Date());
        } else {
            // we need a cleaner already?
            synchronized (lock) {
                if (expiryTask == null) {
                    if (expiryTask != null) {
                        expiryTask.cancel();
                    }
                    expiryTask = new ExpiryTask();
                    // The first run comes expiryMillis after start, and later runs every cleanupPeriod
                    // ms (1000 by default).
                    timer.scheduleAtFixedRate(expiryTask, expiryMillis, cleanupPeriod);
                    Log.d(ResultCollector.this.getClass().getSimpleName(), "Started automatic timer for expiry");
                }
            }

            // parse and store the incoming object in background:
            executor.execute(new Runnable() {
                @Override
                public final void run() {
                    Log.d(ResultCollector.this.getClass().getSimpleName(), String.format("=====ParseAndStoreResponse: Type=%s, responseId=%d=====", type.toString(), responseId));
                    Date now = new Date();

                    ResultRecord record = null;
                    // Each case sets the ids used for joining. Most types contain their own
                    // response id, READ_XML contains the ids listed in its XML, IMAGE contains its
                    // id as an image id, and IMAGE_GRAPHICS only refers to ids.
                    switch (type) {
                        case XML_STATISTICS: {
                            // no additional metadata for timing statistics XML
                            record = new ResultRecord(ResultFlags.XML_STATISTICS, responseId, data, now);
                            record.addContainedResult(responseId);
                            break;
                        }
                        case CODE_QUALITY_DATA:
                            record = new ResultRecord(ResultFlags.CODE_QUALITY_DATA, responseId, data, now);
                            record.addContainedResult(responseId);
                            break;
                        case READ_STRING: {
                            record = new ResultRecord(ResultFlags.READ_STRING, responseId, data, now);
                            record.addContainedResult(responseId);
                            break;
                        }
                        // A results XML refers to its images and requires the matching image keys,
                        // so it stays incomplete until they arrive.
                        case READ_XML: {
                            // dig into the XML to find out which result ids and images it refers to.
                            record = new ResultRecord(ResultFlags.READ_XML, responseId, data, now);
                            ResultParser.ParsedResultIds parsed = ResultParser.parseResults(record.entry.getText());
                            record.addContainedResults(parsed.resultIds);
                            record.addReferredImages(parsed.imageIds);
                            addImageKeys(record, parsed.imageIds);
                            break;
                        }
                        case TRAINING_RESULTS: {
                            record = new ResultRecord(ResultFlags.TRAINING_RESULTS, responseId, data, now);
                            record.addContainedResult(responseId);
                            break;
                        }
                        case IMAGE: {
                            record = new ResultRecord(ResultFlags.IMAGE, responseId, data, now);
                            record.containedImageIds.add(responseId);
                            break;
                        }
                        case IMAGE_GRAPHICS: {
                            record = new ResultRecord(ResultFlags.IMAGE_GRAPHICS, responseId, data, now);
                            // parse the SVG to extract matching image id
                            ResultParser.ParsedGraphics graphics = ResultParser.parseGraphics(record.entry.getText());
                            // Only a positive image id from the SVG root is recorded as a
                            // reference.
                            if (graphics.graphicId > 0) {
                                record.referredImageIds.add(graphics.graphicId);
                            }
                            // add referred result ids into the record
                            record.addReferredResults(graphics.groupIds);
                            break;
                        }
                    }

                    // record stays null only for a type the switch does not handle.
                    if (record == null) {
                        Log.w(ResultCollector.this.getClass().getSimpleName(), String.format("ParseAndStoreResponse: Incoming simple result skipped: invalid data (type=%s, responseId=%d)", type.toString(), responseId));
                        return;
                    }
                    // if the collector is set to only collect one type of result
                    if (collectedTypes.size() == 1) {
                        // output the result immediately: it's not paired with anything, so it will not be
                        // available for joining in our storage.
                        Log.d(ResultCollector.this.getClass().getSimpleName(), String.format("ParseAndStoreResponse: Incoming simple result complete: only one type of result is collected (type=%s, responseId=%d)", type.toString(), responseId));
                        ResultBatch team = new ResultBatch();
                        team.entries.add(record.entry);
                        ResultListener current = listener;
                        if (current != null) {
                            // notify the listener immediately on the background thread.
                            current.onBatchReady(team);
                        }
                        return;
                    }

                    List<ResponseEntry> releasedEntries = new ArrayList<ResponseEntry>();
                    List<ComplexResult> completedComplexResults = new ArrayList<ComplexResult>();

                    // protected scope until we can extract complete entries:
                    synchronized (lock) {
                        Log.d(ResultCollector.this.getClass().getSimpleName(), String.format("ParseAndStoreResponse: Storing incoming simple result %s[%d], NoOfSimpleresults=%d", record.entry.key.type.toString(), record.entry.key.id, simpleResults.size()));
                        // if an old one exists with the same key, remove it
                        ResultRecord previous = findResult(record.entry.key);
                        if (previous != null) {
                            Log.w(ResultCollector.this.getClass().getSimpleName(), String.format("ParseAndStoreResponse: *** Overwriting a previous simple result: %s[%d] ***", record.entry.key.type.toString(), record.entry.key.id));
                            // Only records not yet used are queued for release. The old record is
                            // removed either way, so each key is stored at most once.
                            if (previous.useCount <= 0) {
                                // not used yet: remember to release it
                                releasedEntries.add(previous.entry);
                            }
                            // proceed deleting the previous entry first
                            removeResult(previous);
                        }
                        // not used yet
                        record.useCount = 0;
                        // Appended at the end so simpleResults stays in arrival order, which evict
                        // relies on when trimming by count.
                        simpleResults.addLast(record);
                        storedKeys.put(record.entry.key, true);
                        // make sure a stored record is always covered by a running expiry task
                        if (expiryTask == null) {
                            expiryTask = new ExpiryTask();
                            timer.scheduleAtFixedRate(expiryTask, expiryMillis, cleanupPeriod);
                        }
                        Log.d(ResultCollector.this.getClass().getSimpleName(), String.format("ParseAndStoreResponse: Incoming simple result stored %s[%d]", record.entry.key.type.toString(), record.entry.key.id));

                        // build and check for complexes to output
                        completedComplexResults = buildComplexResults();

                        // remove all simple results that participate in some complete entry: we already made
                        // references to them, and we don't want to output them again in a later complex
                        for (ComplexResult finishedComplex: completedComplexResults) {
                            // remove all ResultRecords' that participate in a success join.
                            removeForKeys(finishedComplex.recordsByKey);
                        }
                    }
                    // at this point,
                    // * completedComplexResults contains constructed complex entries that are ready for outputting
                    // * releasedEntries contains the unused simple result ResponseEntry's that were overwritten by the new simple result

                    // notify the listener (if set) on the background thread
                    for (ResponseEntry removed: releasedEntries) {
                    }
                    // Listener calls happen after the lock is released, so a slow listener does
                    // not hold up storage.
                    for (ComplexResult completed: completedComplexResults) {
                        ResultListener current = listener;
                        if (current != null) {
                            // convert the complex result into a batch and output it through the listener.
                            current.onBatchReady(ComplexResult.toBatch(completed));
                        }
                    }
                }
            });
        }
    }

    //
    // DataManClient callbacks
    //


    @Override
    public final void onText(String s) {
        // Responses without an id use id 0, so a newer one of the same type replaces the stored
        // one.
        handleResult(ResultFlags.TRAINING_RESULTS, 0, s);
    }

    @Override
    public final void onXml(String s) {
        handleResult(ResultFlags.XML_STATISTICS, 0, s);
    }

    @Override
    public final void onStatistics(int i, String s) {
        handleResult(ResultFlags.READ_XML, i, s);
    }

    @Override
    public final void onReadString(int i, String s) {
        handleResult(ResultFlags.READ_STRING, i, s);
    }

    @Override
    public final void onResult(int i, String s) {
        handleResult(ResultFlags.IMAGE_GRAPHICS, i, s);
    }

    @Override
    public final void onImage(int i, Bitmap bitmap) {
        handleResult(ResultFlags.IMAGE, i, bitmap);
    }

    @Override
    public final void onLine(String s) {
        handleResult(ResultFlags.CODE_QUALITY_DATA, 0, s);
    }

    // ---------
    // ---- Storage accessors: --

    /*** Removes all cached data. */
    private void clearAll() {
        // Flushes everything: flushAll is set, every timestamp is below Long.MAX_VALUE, and the
        // limit is 0.
        evict(true, Long.MAX_VALUE, 0);
    }

    /*** Removes simple results in this storage that are too old, or too many. */
    final void evict(boolean flushAll, long timePointMillis, int maxPresentResults) {
        // which items should we delete?
        List<ResponseEntry> toRelease = new ArrayList<>();
        // Scans a copy because removeResult changes simpleResults during the loop.
        synchronized (lock) {
            // loop through all incomplete results
            ResultRecord[] toDelete = simpleResults.toArray(new ResultRecord[simpleResults.size()]);
            for (ResultRecord record: toDelete) {
                // Records without data carry an epoch timestamp, so they are removed on the first
                // expiry run.
                boolean tooOld = record.entry.timestamp.getTime() < timePointMillis;
                // Re-evaluated per record, so the oldest records go first until the count is
                // within the limit. Example: a limit of 1024 with 1026 stored removes the first
                // two.
                boolean tooMany = simpleResults.size() > maxPresentResults;
                if (flushAll || tooOld || tooMany) {
                    Log.d(ResultCollector.this.getClass().getSimpleName(), String.format(
                            "Remove simple result: %s[%d] {%s}", record.entry.key.type.toString(), record.entry.key.id,
                            flushAll ? "" :
                                    (tooOld ? "expired" : "too many items")));
                    // Records already used are removed without being queued for release.
                    if (record.useCount <= 0) {
                        // not used yet: remember to release it after unlocking the collection lock
                        toRelease.add(record.entry);
                    }
                    // delete now
                    removeResult(record);
                }
            }
        }
        // release deleted entries
        for (ResponseEntry release: toRelease) {
        }
    }

    /**
     * Removes every stored record whose key appears in the map. It is used after a group
     * completes, so its records are not emitted again.
     */
    final void removeForKeys(HashMap<ResultKey, ResultRecord> recordsByKey) {
        ResultRecord[] existing = simpleResults.toArray(new ResultRecord[simpleResults.size()]);
        // linear search over a copy of the stored results

        for (ResultRecord record: existing) {
            if (recordsByKey.containsKey(record.entry.key)) {
                removeResult(record);
            }
        }
    }
    /**
     * The record must be stored, with its key present in storedKeys. A null record is ignored.
     */
    final void removeResult(ResultRecord record) {
        if (record == null) {
            return;
        }
        ResultKey key = record.entry.key;
        storedKeys.remove(key).booleanValue();
        Log.d(ResultCollector.this.getClass().getSimpleName(), String.format("Removing simple result: %s[%d] (num simple results=%d)", key.type, key.id, simpleResults.size()));
        ResultCollector.this.simpleResults.remove(record);
    }
    /*** Returns the result record object with the given key, or null if not found. */
    final ResultRecord findResult(ResultKey key) {
        // A hash check comes first; the list is only scanned for keys known to be stored.
        if (!storedKeys.containsKey(key)) {
            return null;
        }
        // linear search: avoid constructing hash
        for (ResultRecord r: simpleResults) {
            if (r.entry.key.equals(key)) {
                return r;
            }
        }
        return null;
    }
}
