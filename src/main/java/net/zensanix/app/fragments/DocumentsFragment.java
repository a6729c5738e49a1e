/*
 * Shows documents in an expandable list and drives a download-all flow. onCreateView registers on
 * the bus, attaches the adapter and starts a CatalogLoadTask, whose onProgress and onComplete
 * callbacks fill documents. onComplete then starts a MegabyteTotalTask whose onTotal enables the
 * button with the size. A button press checks the network, shows DocumentDownloadDialog and hands
 * the list to the shared DocumentDownloader. Bus events then advance the dialog count, recompute
 * the size, reload groups, or open or delete files. Registering in onCreateView and unregistering
 * in onDestroyView tie event delivery to the view's lifetime.
 */
package net.zensanix.app.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.squareup.otto.Subscribe;

import io.reactivex.functions.Consumer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.activities.DownloadDocumentsListActivity;
import net.zensanix.app.adapters.DocumentsExpandableAdapter;
import net.zensanix.app.customviews.IconActionCell;
import net.zensanix.app.dialogs.DocumentDownloadDialog;
import net.zensanix.events.DocumentDownloadsCompletedEvent;
import net.zensanix.events.DocumentModifiedEvent;
import net.zensanix.helpers.DocumentDownloader;
import net.zensanix.helpers.MainThreadBus;
import net.zensanix.helpers.NetworkChecker;
import net.zensanix.loading.CatalogLoadTask;
import net.zensanix.loading.MegabyteTotalTask;
import net.zensanix.model.DocumentInfo;
import net.zensanix.repo.AppSettings;

/**
 * Shows the documents in an expandable list and lets the user download all of them.
 */
public class DocumentsFragment extends Fragment implements MegabyteTotalTask.TotalListener, CatalogLoadTask.ProgressListener {

    public static final String TAG = "f";
    ExpandableListView documentsList = null;
    /**
     * Gives at most two decimals, e.g. 12.3456 formats as "12.35" and 3.0 as "3".
     */
    DecimalFormat sizeFormat = new DecimalFormat("#.##");
    private IconActionCell actionCell;
    private Button downloadAllButton;
    /**
     * Starts empty and is replaced by each scan callback, so a press before any results arrive
     * queues nothing.
     */
    private List<DocumentInfo> documents = new ArrayList<>();
    private DocumentsExpandableAdapter adapter;
    /**
     * Kept so later bus events can update its progress text and dismiss it.
     */
    private DocumentDownloadDialog labelDialog;
    // Background job to scan for how many files are to be downloaded
    private CatalogLoadTask sizeTask;
    /**
     * At most one size calculation is kept running; cancelSizeTask stops the previous one before a
     * new one starts.
     */
    private MegabyteTotalTask downloadSizeTask;

    /**
     * @return A new instance of fragment DocumentsFragment.
     */
    public static DocumentsFragment newInstance() {
        DocumentsFragment fragment = new DocumentsFragment();
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        AppSettings session = ZensaNixApp.appComponent.appSettings();
        MainThreadBus.register(this);
        View view = inflater.inflate(R.layout.fragment_main_activity_documents_tab, container, false);

        documentsList = view.findViewById(R.id.documentsListView);
        downloadAllButton = view.findViewById(R.id.download_all_documents_button);
        actionCell = view.findViewById(R.id.iconActionCellDownloadDocuments);

        // GONE removes the cell from the layout when document download is disabled in the
        // settings.
        actionCell.setVisibility(session.isDocumentDownloadEnabled() ? View.VISIBLE : View.GONE);
        actionCell.setOnClickListener(v -> startActivity(new Intent(getActivity(), DownloadDocumentsListActivity.class)));

        // The adapter outlives the view, so it is created only on the first onCreateView and
        // reattached afterwards.
        if (adapter == null) {

            adapter = new DocumentsExpandableAdapter(getContext(), getActivity());
        }

        documentsList.setAdapter(adapter);
        // A fresh scan runs each time the view is created; its callbacks fill documents and set
        // the button text.
        sizeTask = new CatalogLoadTask(this);
        sizeTask.execute();

        downloadAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {

                // The fragment can be detached by the time the click is handled, and the dialog
                // and downloader below need the activity.
                if (getActivity() == null) return;
                new NetworkChecker(getActivity(), session)
                        .checkConnection()
                        .subscribe((Consumer<NetworkChecker.ConnectionStatus>) (NetworkChecker.ConnectionStatus it) -> {
                                // Only a GOOD connection proceeds; any other status ends the click
                                // with no feedback.
                                switch (it) {
                                    case GOOD: {
                                        // With an empty list neither the dialog nor any download
                                        // is started.
                                        if (documents.size() > 0) {
                                            labelDialog = DocumentDownloadDialog
                                                    .newInstance(documents.size());
                                            labelDialog.show(getActivity().getSupportFragmentManager(), DocumentDownloadDialog.TAG);
                                            // Queue all documents and start with the first one
                                            DocumentDownloader downloader = DocumentDownloader.getInstance();
                                            Context context = getContext();
                                            // Assigns the list itself, not a copy, so the queue is
                                            // the list from the latest scan callback.
                                            downloader.queue = documents;
                                            downloader.overwrite = false;
                                            net.zensanix.helpers.ProcessingCallback callback = new net.zensanix.helpers.ProcessingCallback(downloader, context);
                                            if (!downloader.queue.isEmpty()) {
                                                // Only the first queued document is started here,
                                                // with the callback built from the downloader and
                                                // context.
                                                downloader.downloadDocument(context, downloader.queue.get(0), callback);
                                            }
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                        });
            }
        });

        return view;
    }

    /**
     * Each event counts as one finished download: with totalCount 5, the third event shows 3 of 5.
     * The text changes only while the dialog is added, but the size is recalculated for every
     * event.
     */
    @Subscribe
    public void onDocumentModifed(DocumentModifiedEvent event) {

        // Update the download progress
        if (labelDialog != null && labelDialog.isAdded()) {

            labelDialog.downloadedCount++;
            labelDialog.progressView.setText(labelDialog.getString(
                    R.string.document_progress_string, labelDialog.downloadedCount, labelDialog.totalCount));
        }
        calculateDownloadSize();
    }

    @Subscribe
    public void onDocumentDownloadsCompleted(DocumentDownloadsCompletedEvent event) {

        // Dismisses only if a dialog was created by a download-all press.
        if (labelDialog != null) labelDialog.dismiss();

    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // Pairs with the registration in onCreateView so events stop reaching a fragment without a
        // view.
        MainThreadBus.unregister(this);
    }


    @Subscribe
    public void alfrescoDownloadStatus(DocumentDownloader.DownloadStatusEvent event) {

        // The document list is rebuilt after every download status change.
        adapter.reloadGroups();
    }

    @Subscribe
    public void alfrescoViewRequested(DocumentDownloader.OpenDocumentEvent event) {

        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        Uri contentUri = DocumentDownloader.getInstance().getContentUri(getContext(), event.document);
        intent.setDataAndType(contentUri, event.document.mimeType);
        // The read grant lets the viewer app open the content URI without holding storage access
        // itself.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // Send Intent to get a viewer application on a child activity
            if (getHost() == null) {
                // This IllegalStateException is not caught by the handler below, which only
                // catches ActivityNotFoundException.
                throw new IllegalStateException("Fragment " + this + " not attached to Activity");
            }
            this.startActivityForResult(intent, 10);
        } catch (ActivityNotFoundException e) {

            // The type is the text after the last dot of the name and the subtype after the last
            // slash of the MIME type. For "report.pdf" with "application/pdf", the toast says type
            // pdf needing a pdf viewer. A name without a dot shows in full, because lastIndexOf
            // returns -1.
            Toast.makeText(getContext(),
                    "This file is of type "
                            + event.document.name.substring(event.document.name.lastIndexOf(".") + 1)
                            + " and will require a "
                            + event.document.mimeType.substring(event.document.mimeType.lastIndexOf("/") + 1)
                            + " viewer", Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void alfrescoDeleteDocumentRequested(DocumentDownloader.DeleteDocumentEvent event) {

        DocumentInfo document = event.document;
        String message = getString(R.string.delete_object_message, document.name);
        // The file is deleted only from the positive button; cancel just closes the dialog.
        new AlertDialog.Builder(getActivity()).setMessage(message)
                .setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialog, int which) {

                        DocumentDownloader.deleteDocument(getContext(), document);

                        // Refresh the list which might now be changed
                        adapter.reloadGroups();
                    }

                }).setNegativeButton(R.string.dialog_cancel, null).show();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Reloads on every return so changes made while the fragment was paused are shown.
        adapter.reloadGroups();
    }

    @Override
    public final void onPause() {
        super.onPause();

        // All three background jobs are cancelled. The document scan is started again only when
        // the view is recreated, not on resume.
        sizeTask.cancel(true);
        cancelSizeTask();
        if (!adapter.loader.isCancelled()) {
            adapter.loader.cancel(true);
        }
    }

    @Override
    public final void onTotal(double total) {

        // The total comes from MegabyteTotalTask; the button is enabled only once a total is
        // known.
        downloadAllButton.setEnabled(true);
        // Total documents size so far
        downloadAllButton.setText(getString(R.string.download_all_documents_string, sizeFormat.format(total)));
    }

    @Override
    public final void onProgress(List<DocumentInfo> documentList) {

        // Store the latest list
        documents = documentList;
        // The button stays disabled while the scan is still reporting and shows the running count,
        // e.g. "12 files found.".
        downloadAllButton.setEnabled(false);
        downloadAllButton.setText(String.format("%s files found.", documentList.size()));
    }

    @Override
    public final void onComplete(List<DocumentInfo> documentList) {

        // Main task is finished so begin background task to calculate totals
        documents = documentList;
        // Sizing starts only after the scan completes, so it runs on the full list.
        calculateDownloadSize();
    }

    private void calculateDownloadSize() {

        // Any size calculation already running is cancelled first, so only the newest result
        // reaches onTotal.
        cancelSizeTask();
        // Begin background task for size
        downloadAllButton.setEnabled(false);
        downloadAllButton.setText(R.string.calculating_download_size);
        downloadSizeTask = new MegabyteTotalTask(this);
        // The task gets an array snapshot of the current list.
        downloadSizeTask.execute(documents.toArray(new DocumentInfo[]{}));
    }

    private void cancelSizeTask() {

        // Cancels only a task that exists and has not already been cancelled.
        if (downloadSizeTask != null && downloadSizeTask.isCancelled() == false) {
            downloadSizeTask.cancel(true);
        }
    }
}
