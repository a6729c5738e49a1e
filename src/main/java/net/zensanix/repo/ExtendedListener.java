/*
 * Adds idle and task-started callbacks to the three inherited from ErrorListener.
 */
package net.zensanix.repo;

import net.zensanix.helpers.Resource;

public interface ExtendedListener extends ErrorListener {
    void onIdle();

    void onTaskStarted(Resource resource);
}
