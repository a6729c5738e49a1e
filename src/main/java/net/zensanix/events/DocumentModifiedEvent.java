package net.zensanix.events;

/**
 * A document was downloaded or deleted, so document lists should be refreshed.
 */
public final class DocumentModifiedEvent {
}
