package net.zensanix.repo;

import net.zensanix.helpers.Resource;

public interface ErrorListener {
    /**
     * Ignores all three callbacks, including onError, so any exception passed to it is dropped.
     */
    public static final ErrorListener NO_OP = new ErrorListener() {
        @Override
        public final void onComplete() {
        }

        @Override
        public final void onError(Resource resource, Exception exc) {
        }

        @Override
        public final void onLoaded(Resource resource) {
        }
    };
    public static final String TAG = "f";

    void onComplete();

    void onError(Resource resource, Exception exc);

    void onLoaded(Resource resource);
}
