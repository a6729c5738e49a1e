package net.zensanix.app;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest, the linked resources and the class path: Robolectric creates the app from them. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationFromManifestStarts() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ZensaNixApp);
        assertSame(RuntimeEnvironment.getApplication(), ZensaNixApp.getAppContext().getApplicationContext());
    }
}
