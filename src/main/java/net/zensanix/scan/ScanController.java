package net.zensanix.scan;

import java.util.List;

public interface ScanController {


    /**
     * Start this manager.
     */
    void start();

    /**
     * Stop this manager.
     */
    void stop();

    /**
     * Restart this manager.
     */
    void restart();

    List<Source> getSources();

}
