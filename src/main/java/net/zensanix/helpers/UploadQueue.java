package net.zensanix.helpers;

import java.util.LinkedList;
import java.util.List;

import kotlin.Unit;

import net.zensanix.app.ZensaNixApp;
import net.zensanix.model.Order;

/**
 * App-wide queue of order uploads. Orders are sent one at a time, in the order they were queued.
 * Progress is posted on the bus as UploadsSnapshot after each order, and an UploadSummary once the
 * queue has run empty. Call from the main thread.
 */
public final class UploadQueue {
    private static final String TAG = "UploadQueue";
    private static final UploadQueue INSTANCE = new UploadQueue();

    private final LinkedList<Order> pending = new LinkedList<>();
    private OperationHandle current;
    private int succeededCount;
    private int failedCount;
    private Exception lastError;

    private UploadQueue() {
    }

    public static UploadQueue getInstance() {
        return INSTANCE;
    }

    public void enqueue(Order order) {
        OrderLogger.logOrder(TAG, order);
        pending.add(order);
        if (current == null) {
            startNext();
        }
    }

    public void enqueueAll(List<Order> orders) {
        for (Order order : orders) {
            enqueue(order);
        }
    }

    public boolean isBusy() {
        return current != null;
    }

    private void startNext() {
        Order next = pending.poll();
        if (next == null) {
            // The run is over: report it and start the next run from zero.
            current = null;
            UploadSummary summary = new UploadSummary(succeededCount, failedCount, lastError);
            succeededCount = 0;
            failedCount = 0;
            lastError = null;
            MainThreadBus.post(summary);
            return;
        }
        current = ZensaNixApp.appComponent.getOrderUploader(next);
        current.onSuccess(order -> {
            succeededCount++;
            MainThreadBus.post(new UploadsSnapshot(pending.size(), succeededCount, failedCount));
            startNext();
            return Unit.INSTANCE;
        });
        current.onFailure((order, e) -> {
            failedCount++;
            lastError = e;
            MainThreadBus.post(new UploadsSnapshot(pending.size(), succeededCount, failedCount));
            startNext();
            return Unit.INSTANCE;
        });
    }

    /** Posted after each upload of a run. */
    public static final class UploadsSnapshot {
        public final int pendingCount;
        public final int succeededCount;
        public final int failedCount;

        UploadsSnapshot(int pendingCount, int succeededCount, int failedCount) {
            this.pendingCount = pendingCount;
            this.succeededCount = succeededCount;
            this.failedCount = failedCount;
        }
    }

    /** Posted once the queue is empty; lastError is the last failure of the run, if any. */
    public static final class UploadSummary {
        public final int succeededCount;
        public final int failedCount;
        public final Exception lastError;

        UploadSummary(int succeededCount, int failedCount, Exception lastError) {
            this.succeededCount = succeededCount;
            this.failedCount = failedCount;
            this.lastError = lastError;
        }
    }
}
