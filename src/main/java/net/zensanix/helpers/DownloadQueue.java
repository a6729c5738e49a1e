/*
 * Runs the inherited pending tasks one at a time. advanceQueue starts the head of pendingTasks
 * only when no task is active, and calls onFinished when both queues are empty and finished is
 * unset, all while holding the shared lock.
 */
package net.zensanix.helpers;

import android.content.Context;

import net.zensanix.repo.ExtendedListener;

public final class DownloadQueue extends QueuedTaskManager {
    public DownloadQueue(Context context, ExtendedListener extendedListener) {
        super(context, extendedListener);
    }

    @Override
    public final void advanceQueue() {
        synchronized (this.lock) {
            if (this.activeTasks.isEmpty() && !this.pendingTasks.isEmpty()) {
                Resource next = this.pendingTasks.remove();
                this.activeTasks.add(next);
                next.load();
            } else if (!this.finished && this.activeTasks.isEmpty() && this.pendingTasks.isEmpty()) {
                onFinished();
            }
        }
    }
}
