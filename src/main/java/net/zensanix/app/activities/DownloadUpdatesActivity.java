/*
 * Refreshes the app's data as a chain of downloads on the shared download queue fragment. The
 * settings file is read first and replaces the stored settings. Next the customer list download is
 * queued. When it loads, catalogs are purged, and catalogs matching the configured order type,
 * documents for every customer and one item download per distinct search filter template are
 * queued. Label formats, receipts and the startup dialog follow the settings step without waiting
 * for the customer list. A corrupt settings file stops the chain with a failure message.
 */
package net.zensanix.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashSet;
import java.util.List;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.fragments.DownloadBaseActivity;
import net.zensanix.dao.impls.CatalogDatabase;
import net.zensanix.dao.impls.CustomerDatabase;
import net.zensanix.dao.impls.UserDatabase;
import net.zensanix.data.ListUtils;
import net.zensanix.data.Logger2;
import net.zensanix.helpers.DownloadRequests;
import net.zensanix.helpers.FileDownloader;
import net.zensanix.helpers.callbacks.LoadCallback;
import net.zensanix.model.AssortmentListing;
import net.zensanix.model.Customer;
import net.zensanix.model.SearchFilter;
import net.zensanix.model.SearchFilterDao;
import net.zensanix.repo.AppSettings;
import net.zensanix.scan.ScanManager;

import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.greendao.query.QueryBuilder;

public class DownloadUpdatesActivity extends DownloadBaseActivity {

    private static final String LOG_TAG = DownloadUpdatesActivity.class.getSimpleName();

    /**
     * Package-private, filled from the app component in onCreate and used by both download
     * callbacks.
     */
    AppSettings settings2;

    /**
     * Entry point for other activities: it logs the start, passing null as the exception, then
     * launches this activity from source.
     */
    public static void start(Activity source) {
        Logger2.Holder.getInstance().logInfoWithException(LOG_TAG, "Starting download updates activity", null);
        source.startActivity(new Intent(source, DownloadUpdatesActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_download_updates);

        settings2 = ZensaNixApp.appComponent.getSettings();

        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frameLayoutFragment, downloadQueue);
        // commitNow attaches downloadQueue synchronously, before addTask is called on it.
        transaction.commitNow();

        try {
            downloadQueue.addTask(DownloadRequests.createSettingsDownload(new LoadCallback() {
                @Override
                public final void onError(Exception e) {
                    showDownloadFailed(e.getMessage(), e);
                }

                @Override
                public final void onLoaded(FileDownloader f) {
                    try {
                        JSONObject jsettings = new JSONObject(f.readAsString());

                        // The stored settings are cleared before loading, so the new file replaces
                        // them instead of merging with old values.
                        settings2.clear();

                        settings2.load(jsettings);
                        settings2.setSettingsLoaded(true);
                    }
                    catch (JSONException | IOException e) {
                        showDownloadFailed(getString(R.string.settings_file_corrupt), e);
                        settings2.setSettingsLoaded(false);
                        return;
                    }
                    finally {
                        // finally runs on success and before the early return alike, so the
                        // downloaded settings file is always deleted and ScanManager is paused.
                        f.deleteFile();
                        ScanManager.instance.pause();
                    }
                    try {
                        downloadQueue.addTask(DownloadRequests.createCustomerListDownload(new LoadCallback() {
                            @Override
                            public final void onError(Exception e) {
                                // A failed customer list is only logged, and its catalogs,
                                // documents and items are never queued. Label formats and receipts
                                // are queued regardless.
                                Logger2.Holder.getInstance().logThrowable(e);
                            }

                            @Override
                            public final void onLoaded(FileDownloader file) {
                                List<AssortmentListing> entries = UserDatabase.getInstance().getAssortments();
                                // Only the filtered listings are downloaded, but the full
                                // unfiltered list is passed to purgeCatalogs.
                                List<AssortmentListing> filtered = ListUtils.filterByOrderType(entries, settings2.getOrderType());
                                CatalogDatabase.purgeCatalogs(entries);

                                for (AssortmentListing a : filtered) {
                                    downloadCatalog(a.label);
                                }

                                CustomerDatabase.closeAll();

                                for (final Customer c : repository.getAllCustomers()) {
                                    downloadDocument(c);
                                }

                                final UserDatabase ud = UserDatabase.getInstance();

                                final SearchFilterDao dao = ud.getSession().searchFilterDao;

                                // Collect the distinct template ids of all stored filters
                                final HashSet<String> templates = new HashSet<String>();
                                final org.greenrobot.greendao.query.CloseableListIterator iterator = dao.queryBuilder().build().listIterator();
                                while (iterator.hasNext()) {
                                    templates.add(((SearchFilter) iterator.next()).templateId);
                                }

                                // Each distinct template id is queried again, and the first
                                // matching filter is downloaded. For example, filters A and B with
                                // template T and C with template U give two item downloads, for A
                                // and C. get(0) cannot miss, because every id came from a stored
                                // filter.
                                for (final String id : templates) {
                                    QueryBuilder<SearchFilter> query = ud.getSession().searchFilterDao.queryBuilder();
                                    query.where(SearchFilterDao.Properties.templateId.eq(id));

                                    final SearchFilter filter = query.build().list().get(0);

                                    downloadItem(filter);
                                }
                            }
                        }));
                    } catch (MalformedURLException e) {
                        Logger2.Holder.getInstance().logThrowable(e);
                    }

                    downloadLabelFormats();

                    showStartupDialog();
                    downloadReceipts();
                }
            }));
        } catch (IOException e) {
            showDownloadFailed(getString(R.string.error_opening_settings), e);
        }
    }
}
