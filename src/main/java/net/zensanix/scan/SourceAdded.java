package net.zensanix.scan;

/**
 * Posted when a new {@link Source} is connected.
 */
public final class SourceAdded {
    public final Source source;

    public SourceAdded(Source source) {
        this.source = source;
    }

}
