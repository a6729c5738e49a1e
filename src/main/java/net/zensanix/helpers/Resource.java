package net.zensanix.helpers;

import java.io.File;
import java.net.URL;

import net.zensanix.repo.ExtendedListener;

/**
 * A file fetched from a URL by a task queue. loadMode is the queue (or other listener) the task
 * reports to; it is set when the task is added to a queue.
 */
public abstract class Resource {
    public ExtendedListener loadMode;

    /** Starts fetching. */
    public abstract void load();

    /** Marks the task cancelled; later results are no longer reported. */
    public abstract void refresh();

    /** Stops a running fetch and drops its partial data. */
    public abstract void release();

    /** True once the fetch has finished. */
    public abstract boolean isRemote();

    /** True once refresh() has cancelled the task. */
    public abstract boolean isAvailable();

    /** True once a failure has been recorded. */
    public abstract boolean isLoaded();

    /** True while the fetch is running. */
    public abstract boolean isCached();

    public abstract URL getUrl();

    public abstract File getFile();

    public abstract String getFileName();

    /** The display name of the task. */
    public abstract String getMimeType();
}
