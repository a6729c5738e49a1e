package net.zensanix.events;

/**
 * Every queued document download has finished.
 */
public final class DocumentDownloadsCompletedEvent {
}
