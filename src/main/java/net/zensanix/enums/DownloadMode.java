package net.zensanix.enums;

/**
 * How the download queue runs its tasks: QUEUE one at a time, THROTTLED a few at once.
 * STANDARD and ALTERNATE are the names the download-mode preference uses for them.
 */
public enum DownloadMode {
    QUEUE,
    THROTTLED;

    public static final DownloadMode STANDARD = QUEUE;
    public static final DownloadMode ALTERNATE = THROTTLED;
}
