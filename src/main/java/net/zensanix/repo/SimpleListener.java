/*
 * One no-argument callback, onEvent, for notifications that carry no data.
 */
package net.zensanix.repo;

public interface SimpleListener {
    void onEvent();
}
