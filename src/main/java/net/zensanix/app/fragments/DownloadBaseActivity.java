/*
 * Queues file downloads on a DownloadFilesFragment and reports how they ended in dialogs that lead
 * to the main screen or the retry screen. Each download method builds a FileDownloader through
 * DownloadRequests, attaches validators or a LoadCallback, and adds it to the queue, so onCreate
 * must run first to create the queue and fetch the assortment manager. Label and receipt formats
 * take two steps: the asset index is fetched and parsed into names, and only then is one download
 * queued for each matching name. The failureShown flag ties the failure dialog to onProgress, so
 * the summary dialog is not shown after a failure dialog.
 */
package net.zensanix.app.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.activities.MainActivity;
import net.zensanix.app.activities.RetryDownloadsActivity;
import net.zensanix.app.format.TemplateRenderer;
import net.zensanix.assortment.AssortmentManager;
import net.zensanix.dao.impls.CatalogDatabase;
import net.zensanix.dao.impls.LabelFormatDatabase;
import net.zensanix.data.Logger2;
import net.zensanix.helpers.DownloadRequests;
import net.zensanix.helpers.FileDownloader;
import net.zensanix.helpers.FileValidators;
import net.zensanix.helpers.LabelFormatCache;
import net.zensanix.helpers.Resource;
import net.zensanix.helpers.callbacks.LoadCallback;
import net.zensanix.model.Attachment;
import net.zensanix.model.Customer;
import net.zensanix.model.SearchFilter;
import net.zensanix.model.batch.LabelFormat;
import net.zensanix.repository.CustomerRepository;

import org.json.JSONArray;

/**
 * Base of the download screens. It owns the download queue fragment and knows the server paths
 * (below {base} = the settings' base URL):
 * catalogs {base}/catalogs/sq3/{assortment} (sent with If-None-Match of the stored ETag; 304 keeps
 * the file), the asset index {base}/assets/list (JSON array of asset names; *.zpl and *.cpcl are
 * label formats, the others receipt formats) and the assets {base}/assets/{name}.
 */
public class DownloadBaseActivity extends AppCompatActivity implements DownloadFilesFragment.DownloadProgressListener {
    private static final String TAG = "DownloadBaseActivity";
    /**
     * Prefix of every catalog download's title; catalogCallback strips it to recover the
     * assortment, so "Catalog: fruit" gives "fruit".
     */
    private static final String CATALOG_TITLE = "Catalog: ";

    /**
     * Created in onCreate; every download method and onBackPressed use it, so none of them may run
     * before onCreate.
     */
    public DownloadFilesFragment downloadQueue;
    public CustomerRepository repository;
    private AssortmentManager assortments;
    /**
     * Set once a failure dialog is shown, after which onProgress shows no summary; nothing in this
     * class resets it.
     */
    private boolean failureShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downloadQueue = DownloadFilesFragment.newInstance();
        repository = ZensaNixApp.appComponent.getCustomerRepository();
        assortments = ZensaNixApp.appComponent.getAssortmentManager();
    }

    @Override
    public void onBackPressed() {
        // Leaving the screen stops the downloads still queued.
        downloadQueue.cancelDownloads();
        super.onBackPressed();
    }

    public void downloadCatalog(final String assortment) {
        try {
            // The catalog downloads straight onto its stored file path, the same file whose
            // existence the ETag check below tests.
            File file = CatalogDatabase.catalogFile(assortment);
            URL url = new URL(DownloadRequests.getSettings().getBaseUrl() + "/catalogs/sq3/" + assortment);
            String title = CATALOG_TITLE + assortment;
            FileDownloader downloader = DownloadRequests.createDownload(url, file, title, catalogCallback(title));
            String etag = assortments.getEtag(assortment);
            // The ETag is sent only while the local file exists, because a 304 answer keeps that
            // file; with no file, the request must fetch the whole catalog.
            if (etag != null && file.exists()) {
                // A new map replaces any headers, so If-None-Match is the only header this method
                // sets.
                downloader.headers = new HashMap<>();
                downloader.headers.put("If-None-Match", etag);
            }
            // All three validators are attached as listeners of the downloader before it is
            // queued.
            downloader.listeners.add(FileValidators.nonEmptyValidator);
            downloader.listeners.add(FileValidators.sqliteValidator);
            downloader.listeners.add(FileValidators.categoryItemsValidator);
            downloadQueue.addTask(downloader);
        } catch (MalformedURLException e) {
            Logger2.getInstance().logThrowable(e);
        }
    }

    /**
     * For a download titled as a catalog's (the first download's or its retry): records the catalog
     * as current as of now, with its ETag. Other downloads get no callback.
     */
    public LoadCallback catalogCallback(String title) {
        // Titles without the catalog prefix, such as the format downloads, get a null callback.
        if (!title.startsWith(CATALOG_TITLE)) return null;
        final String assortment = title.substring(CATALOG_TITLE.length());
        return new LoadCallback() {
            @Override
            public void onLoaded(FileDownloader loaded) {
                // A 304 answer also lands here: the kept catalog is current as of now.
                String etag = loaded.response == null ? null : loaded.response.get("ETag");
                // With no response map or no ETag in it, the stored ETag is kept, but the
                // timestamp below is saved either way.
                if (etag != null) {
                    assortments.saveEtag(assortment, etag);
                }
                assortments.saveTimestamp(assortment, System.currentTimeMillis());
            }

            @Override
            public void onError(Exception e) {
                // Only logged: the stored ETag and timestamp stay as they were.
                Logger2.getInstance().logErrorWithException(TAG, "Catalog download failed: " + assortment, e);
            }
        };
    }

    /** Queues the customer's data file (its recent order history). */
    public void downloadDocument(Customer customer) {
        try {
            // A MalformedURLException from building the download means nothing is queued; the same
            // holds in downloadItem.
            downloadQueue.addTask(DownloadRequests.createCustomerDataDownload(customer));
        } catch (MalformedURLException e) {
            Logger2.getInstance().logThrowable(e);
        }
    }

    /** Queues the item file of a search filter. */
    public void downloadItem(SearchFilter searchFilter) {
        try {
            downloadQueue.addTask(DownloadRequests.createSearchFilterDownload(searchFilter));
        } catch (MalformedURLException e) {
            Logger2.getInstance().logThrowable(e);
        }
    }

    /** Replaces the stored label formats with the ones the server lists. */
    public void downloadLabelFormats() {
        downloadAssetList("Label Formats", new AssetListHandler() {
            @Override
            public void onNames(List<String> names) throws IOException {
                // The cache is emptied as soon as the index arrives, before any format is fetched,
                // so a format whose download then fails is simply missing.
                LabelFormatCache.INSTANCE.clear();
                int sequence = 0;
                // sequence counts only label-format names, so for the index ["a.zpl", "r.txt",
                // "b.cpcl"] a.zpl gets 0 and b.cpcl gets 1.
                for (final String name : names) {
                    if (!isLabelFormat(name)) {
                        continue;
                    }
                    // Copied into a final local because the callback runs later and must keep this
                    // name's own number.
                    final int sequenceNumber = sequence++;
                    downloadQueue.addTask(DownloadRequests.createAssetDownload("Label Format", name, new LoadCallback() {
                        @Override
                        public void onLoaded(FileDownloader file) throws Exception {
                            LabelFormatCache.INSTANCE.saveFormat(new LabelFormat(name, file.readAsString(), sequenceNumber));
                            // The downloaded file is deleted once its text is in the cache.
                            file.deleteFile();
                        }

                        @Override
                        public void onError(Exception e) {
                            Logger2.getInstance().logThrowable(e);
                        }
                    }));
                }
            }
        });
    }

    /** Stores the receipt formats the server lists, by file name. */
    public void downloadReceipts() {
        downloadAssetList("Receipt Formats", new AssetListHandler() {
            @Override
            public void onNames(List<String> names) throws IOException {
                for (final String name : names) {
                    // Every name that is not a label format is treated as a receipt, whatever its
                    // extension.
                    if (isLabelFormat(name)) {
                        continue;
                    }
                    downloadQueue.addTask(DownloadRequests.createAssetDownload("Receipt Format", name, new LoadCallback() {
                        @Override
                        public void onLoaded(FileDownloader file) throws Exception {
                            saveReceiptFormat(name, file.readAsString());
                            file.deleteFile();
                        }

                        @Override
                        public void onError(Exception e) {
                            Logger2.getInstance().logThrowable(e);
                        }
                    }));
                }
            }
        });
    }

    private interface AssetListHandler {
        void onNames(List<String> names) throws IOException;
    }

    /**
     * Queues the asset named "list" under the category title; the per-name downloads are queued
     * only from inside its callback, after the index has arrived.
     */
    private void downloadAssetList(String category, final AssetListHandler handler) {
        try {
            FileDownloader list = DownloadRequests.createAssetDownload(category, "list", new LoadCallback() {
                @Override
                public void onLoaded(FileDownloader file) throws Exception {
                    JSONArray json = new JSONArray(file.readAsString());
                    // The index file is deleted before the names are handed on.
                    file.deleteFile();
                    List<String> names = new ArrayList<>();
                    for (int i = 0; i < json.length(); i++) {
                        names.add(json.getString(i));
                    }
                    handler.onNames(names);
                }

                @Override
                public void onError(Exception e) {
                    Logger2.getInstance().logThrowable(e);
                }
            });
            // Only the index download gets the JSON validator; the per-asset downloads queued from
            // the handlers get none here.
            list.listeners.add(FileValidators.jsonStreamValidator);
            downloadQueue.addTask(list);
        } catch (IOException e) {
            Logger2.getInstance().logThrowable(e);
        }
    }

    static boolean isLabelFormat(String name) {
        // The suffix match is case-sensitive: "A.ZPL" counts as a receipt format.
        return name.endsWith(".zpl") || name.endsWith(".cpcl");
    }

    /**
     * The part between <for-each-detail> and </for-each-detail> is the detail template; in the
     * master template it is replaced by the details placeholder.
     */
    static void saveReceiptFormat(String fileName, String text) {
        String master = text;
        String detail = "";
        // Only the first start marker and the first end marker are used.
        int start = text.indexOf(TemplateRenderer.FOR_EACH_START);
        int end = text.indexOf(TemplateRenderer.FOR_EACH_END);
        // If either marker is missing or the end comes first, the whole text stays the master and
        // the detail is empty; with start S and end E, "H" S "L" E "F" gives detail "L" and master
        // "H" + placeholder + "F".
        if (start >= 0 && end > start) {
            detail = text.substring(start + TemplateRenderer.FOR_EACH_START.length(), end);
            master = text.substring(0, start) + TemplateRenderer.DETAILS_PLACEHOLDER
                    + text.substring(end + TemplateRenderer.FOR_EACH_END.length());
        }
        SQLiteDatabase db = LabelFormatDatabase.getInstance().getWritableDatabase();
        // Delete then insert leaves one row per file name, so a downloaded receipt replaces the
        // stored one of the same name.
        db.execSQL("DELETE FROM print_order_formats WHERE filename = ?", new Object[]{fileName});
        db.execSQL("INSERT INTO print_order_formats (filename, masterTemplate, detailTemplate) VALUES (?, ?, ?)",
                new Object[]{fileName, master, detail});
    }

    /** Shows the server's main message, if it sent one. */
    public void showStartupDialog() {
        String message = DownloadRequests.getSettings().getMainMessage();
        // Skipped when there is no message or when the activity is already finishing.
        if (message == null || message.isEmpty() || isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.startup_message_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void showDownloadFailed(String message, Exception e) {
        // The failure is logged even when the activity is finishing and no dialog appears.
        Logger2.getInstance().logErrorWithException(TAG, "Download failed: " + message, e);
        if (isFinishing()) {
            return;
        }
        // Set before the dialog is built, so any later onProgress call shows nothing.
        failureShown = true;
        new AlertDialog.Builder(this)
                .setTitle(R.string.download_failed_title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openMainActivity();
                    }
                })
                .show();
    }

    @Override
    public void onProgress(int done, int success, int failed, final List<Resource> failedFiles) {
        if (failureShown || isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.downloads_finished_title)
                .setMessage(getString(R.string.downloads_finished_message, success, failed))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openMainActivity();
                    }
                });
        // The retry button is added only when some files failed; failedFiles is final so the click
        // handler can read it later.
        if (!failedFiles.isEmpty()) {
            builder.setNeutralButton(R.string.retry_failed_downloads, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openRetryActivity(failedFiles);
                }
            });
        }
        builder.show();
    }

    private void openRetryActivity(List<Resource> failedFiles) {
        ArrayList<Attachment> attachments = new ArrayList<>();
        for (Resource resource : failedFiles) {
            // Each failed Resource becomes an Attachment with the same URL, file and MIME type,
            // the form sent to the retry screen.
            attachments.add(new Attachment(resource.getUrl(), resource.getFile(), resource.getMimeType()));
        }
        Intent intent = new Intent(this, RetryDownloadsActivity.class);
        intent.putParcelableArrayListExtra("Failed Downloads", attachments);
        startActivity(intent);
        // This screen finishes, so going back from the retry screen does not return to it.
        finish();
    }

    public void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP, a main screen already in the task is brought back and the screens above
        // it are removed, rather than a new one being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
