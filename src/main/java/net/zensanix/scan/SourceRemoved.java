/*
 * Event naming a disconnected source, which EltaLiaScanner.stop posts on MainThreadBus.
 */
package net.zensanix.scan;

public final class SourceRemoved {

    public final Source source;

    public SourceRemoved(Source source) {
        this.source = source;
    }

}
