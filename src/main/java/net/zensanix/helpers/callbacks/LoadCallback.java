package net.zensanix.helpers.callbacks;

import net.zensanix.helpers.FileDownloader;

/**
 * Reports a load's outcome. Callers must handle exceptions thrown by onLoaded.
 */
public abstract class LoadCallback
{
    /**
     * What to do upon successfully loading an object
     * @param file downloader
     */
    public abstract void onLoaded(FileDownloader file) throws Exception;

    public abstract void onError(Exception e);

}
