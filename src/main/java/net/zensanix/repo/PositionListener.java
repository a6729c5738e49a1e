/*
 * Start and stop callbacks, each given a long; NO_OP ignores both for callers that need a
 * listener.
 */
package net.zensanix.repo;

public interface PositionListener {
    public static final PositionListener NO_OP = new PositionListener() {
        @Override
        public final void onStart(long j) {
        }

        @Override
        public final void onStop(long j) {
        }
    };
    public static final String TAG = "a";

    void onStart(long j);

    void onStop(long j);
}
