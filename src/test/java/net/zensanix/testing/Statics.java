package net.zensanix.testing;

import android.content.pm.PackageManager;

import androidx.core.content.FileProvider;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.lang.reflect.Field;
import java.util.Map;

import net.zensanix.helpers.MainThreadBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Process-wide objects that live on from one test to the next in Robolectric's sandbox (a device
 * starts a new process instead). Call from @Before where a test depends on them.
 */
public final class Statics {
    private Statics() {
    }

    /**
     * A new, empty Otto bus (MainThreadBus): the screens of earlier tests are never destroyed, so
     * their fragments would still hear (and act on) this test's events.
     */
    public static void freshBus() throws Exception {
        Field bus = MainThreadBus.class.getDeclaredField("bus");
        bus.setAccessible(true);
        bus.set(MainThreadBus.getInstance(), new Bus(ThreadEnforcer.ANY));
    }

    /**
     * FileProvider (net.zensanix.fileprovider) for this test's data folder: it keeps the folders of
     * the first app it served in a static cache, while every test gets a new data folder.
     */
    public static void freshFileProvider() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        Robolectric.buildContentProvider(FileProvider.class).create(RuntimeEnvironment.getApplication()
                .getPackageManager().resolveContentProvider("net.zensanix.fileprovider", PackageManager.GET_META_DATA));
    }
}
