package net.zensanix.testing;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Robolectric runs every test in one process, while each test is a new start of the app: before
 * the app of the next test is created, the app's singletons forget what the last one opened
 * (Statics.freshSingletons). The last test's screens end as the next one starts its first (AppFlow).
 */
public final class NewProcess implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            Statics.freshSingletons();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
