package net.zensanix.helpers;

import android.content.Context;

import net.zensanix.repo.ExtendedListener;

/**
 * Runs up to MAX_ACTIVE tasks at once; a finished task makes room for the next pending one.
 */
public final class ThrottledTaskQueue extends QueuedTaskManager {
    static final int MAX_ACTIVE = 3;

    public ThrottledTaskQueue(Context context, ExtendedListener extendedListener) {
        super(context, extendedListener);
    }

    @Override
    public final void advanceQueue() {
        synchronized (this.lock) {
            while (this.activeTasks.size() < MAX_ACTIVE && !this.pendingTasks.isEmpty()) {
                Resource next = this.pendingTasks.remove();
                this.activeTasks.add(next);
                next.load();
            }
            if (!this.finished && this.activeTasks.isEmpty() && this.pendingTasks.isEmpty()) {
                onFinished();
            }
        }
    }
}
