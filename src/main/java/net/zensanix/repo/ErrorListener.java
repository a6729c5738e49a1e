package net.zensanix.repo;

import net.zensanix.helpers.Resource;

public interface ErrorListener {
    /**
     * Ignores all three callbacks, including onTaskFailed, so any exception passed to it is dropped.
     */
    public static final ErrorListener NO_OP = new ErrorListener() {
        @Override
        public final void onFinished() {
        }

        @Override
        public final void onTaskFailed(Resource resource, Exception exc) {
        }

        @Override
        public final void onTaskSucceeded(Resource resource) {
        }
    };
    public static final String TAG = "f";

    void onFinished();

    void onTaskFailed(Resource resource, Exception exc);

    void onTaskSucceeded(Resource resource);
}
