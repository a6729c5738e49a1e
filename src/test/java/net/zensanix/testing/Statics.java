package net.zensanix.testing;

import android.content.pm.PackageManager;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import net.zensanix.app.ZensaNixApp;
import net.zensanix.dao.impls.CatalogDatabase;
import net.zensanix.dao.impls.CustomerDatabase;
import net.zensanix.dao.impls.DocumentDatabase;
import net.zensanix.dao.impls.LabelDatabase;
import net.zensanix.dao.impls.LabelFormatDatabase;
import net.zensanix.dao.impls.OrderDaoHelper;
import net.zensanix.dao.impls.SearchFilterDatabase;
import net.zensanix.dao.impls.UserDatabase;
import net.zensanix.helpers.UploadQueue;
import net.zensanix.loading.Services;
import net.zensanix.scan.ScanManager;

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
     * Forgets the databases that the app's singletons opened in an earlier test's data folder, so
     * the next test's app opens its own (as a new process would), and the upload queue's run.
     */
    public static void freshSingletons() throws ReflectiveOperationException {
        for (Class<?> type : new Class<?>[] {OrderDaoHelper.class, UserDatabase.class, DocumentDatabase.class,
                LabelFormatDatabase.class, LabelDatabase.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        for (Class<?> type : new Class<?>[] {CatalogDatabase.class, SearchFilterDatabase.class, CustomerDatabase.class}) {
            Field instances = type.getDeclaredField("instances");
            instances.setAccessible(true);
            ((Map<?, ?>) instances.get(null)).clear();
        }
        Field current = UploadQueue.class.getDeclaredField("current");
        current.setAccessible(true);
        current.set(UploadQueue.getInstance(), null);
        Field pending = UploadQueue.class.getDeclaredField("pending");
        pending.setAccessible(true);
        ((List<?>) pending.get(UploadQueue.getInstance())).clear();
    }

    /**
     * The singletons made in the first test that used them keep parts of that test's app: the
     * loaders (Services) its OrderDaoHelper, ScanManager its settings. They get this test's.
     */
    static void joinThisApp() throws ReflectiveOperationException {
        Field database = OrderDaoHelper.class.getDeclaredField("database");
        database.setAccessible(true);
        Field loaders = Services.class.getDeclaredField("apiClient");
        loaders.setAccessible(true);
        database.set(loaders.get(null), database.get(OrderDaoHelper.getInstance()));
        Field settings = ScanManager.class.getDeclaredField("settings");
        settings.setAccessible(true);
        settings.set(ScanManager.instance, ZensaNixApp.component.appSettings());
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
