/*
 * Abstract coordinator for a queue of Resource tasks that also acts as each task's listener.
 * addTask records the task, points its loadMode at this manager and reports it as started.
 * Subclasses move tasks from pendingTasks to activeTasks in advanceQueue. The success and failure
 * callbacks drop an entry from activeTasks, forward to the outer listener and may advance the
 * queue. In this class, every list change happens under lock.
 */
package net.zensanix.helpers;

import android.content.Context;

import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;

import net.zensanix.repo.ExtendedListener;

public abstract class QueuedTaskManager implements ExtendedListener {
	final Object lock = new Object();
	private static final String TAG9 = "n";
	protected Context context;
	private final ArrayList<Resource> allTasks = new ArrayList<>();
	final Queue<Resource> pendingTasks = new LinkedBlockingDeque<>();
	final ArrayList<Resource> activeTasks = new ArrayList<>();
	private ExtendedListener listener;
	boolean finished = false;
	boolean cancelled = false;



	QueuedTaskManager(Context context, ExtendedListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public final void addTask(Resource task) {
		synchronized (lock) {
			task.loadMode = this;
			allTasks.add(task);
			pendingTasks.add(task);
			onTaskStarted(task);
		}
	}

	public abstract void advanceQueue();

	public final void cancelAll() {
		synchronized (lock) {
			cancelled = true;
			for (Resource t : pendingTasks) {
				t.refresh();
			}
			for (Resource t : activeTasks) {
				t.release();
				t.refresh();
			}
		}
	}

	@Override
	public final void onTaskSucceeded(Resource task) {
		synchronized (lock) {
			if (!activeTasks.isEmpty()) {
				activeTasks.remove(0);
			}
		}
		// The outer listener and advanceQueue both run after the lock has been released.
		listener.onTaskSucceeded(task);
		// advanceQueue is called only when the finished task reports isAvailable() as false.
		if (!task.isAvailable()) {
			advanceQueue();
		}
	}

	@Override
	public final void onTaskFailed(Resource task, Exception e) {
		synchronized (lock) {
			if (!activeTasks.isEmpty()) {
				activeTasks.remove(0);
			}
		}
		listener.onTaskFailed(task, e);
		if (!task.isAvailable()) {
			advanceQueue();
		}
	}

	@Override
	public final void onTaskStarted(Resource task) {
		listener.onTaskStarted(task);
	}

	@Override
	public final void onIdle() {
	}

	@Override
	public final void onFinished() {
		finished = true;
		listener.onFinished();
	}
}
