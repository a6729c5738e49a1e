/*
 * Runs a document download through a task manager picked by the download mode setting, and shows a
 * completion dialog. onCreate builds either a DownloadQueue or a ThrottledTaskQueue, passing this
 * activity as its listener. Each onResume adds a new document download task and advances the
 * queue. Leaving by the up button or back cancels every task. Of the listener methods, only
 * onFinished acts: it hides the progress bar and offers a return to MainActivity.
 */
package net.zensanix.app.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.helpers.DocumentDownloader;
import net.zensanix.helpers.DownloadQueue;
import net.zensanix.helpers.QueuedTaskManager;
import net.zensanix.helpers.Resource;
import net.zensanix.helpers.ThrottledTaskQueue;
import net.zensanix.repo.AppSettings;
import net.zensanix.repo.ExtendedListener;

public class DownloadDocumentsListActivity extends AppCompatActivity implements ExtendedListener {

    private AppSettings settings;
    private QueuedTaskManager downloader;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_download_documents_list);

        settings = ZensaNixApp.appComponent.getSettings();
        progressBar = (ProgressBar) findViewById(R.id.progressBarDownloading);

        // downloader is assigned only in the QUEUE and THROTTLED cases, and the lifecycle methods
        // below call it without a check.
        switch (settings.getDownloadMode()) {
            case QUEUE:
                downloader = new DownloadQueue(getApplicationContext(), this);
                break;
            case THROTTLED:
                downloader = new ThrottledTaskQueue(getApplicationContext(), this);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume runs again after every pause, so each return to this screen adds another
        // document download task. The Runnable handed to createDownload does nothing.
        downloader.addTask(DocumentDownloader.getInstance().createDownload(this.getApplicationContext(), new Runnable() {
            @Override
            public final void run() {
            }
        }));
        // advanceQueue is called after addTask, so the new task is already queued when processing
        // starts.
        downloader.advanceQueue();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        super.onSupportNavigateUp();
        // The superclass handles navigation first, then every queued download is cancelled.
        downloader.cancelAll();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        downloader.cancelAll();
    }

    @Override
    public final void onTaskStarted(Resource resource) {

    }

    @Override
    public final void onTaskFailed(Resource resource, Exception e) {

    }

    @Override
    public final void onTaskSucceeded(Resource resource) {

    }

    @Override
    public final void onIdle() {
    }

    @Override
    public final void onFinished() {
        progressBar.setVisibility(View.GONE);
        new AlertDialog.Builder(this)
                .setTitle("Downloads Completed")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(DownloadDocumentsListActivity.this, MainActivity.class);
                        // NEW_TASK together with CLEAR_TASK empties the current task, so
                        // MainActivity becomes its only activity and back cannot return here.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    }
                })
                .show();
    }
}
