/*
 * Runs a queue of Resource downloads and shows its progress, keeping the queue across
 * configuration changes because the fragment is retained. The first attach builds either a
 * throttled or a plain queue, chosen from the download mode setting. The queue then reports back
 * through the ExtendedListener callbacks. Each started task raises totalCount, and each success,
 * failure or idle report raises doneCount; updateProgress redraws the percentage, bar and cancel
 * text from the two. onFinished passes the counts and the failed files to the host's
 * DownloadProgressListener, and onDestroy cancels the queue.
 */
package net.zensanix.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.adapters.DownloadUpdateAdapter;
import net.zensanix.enums.DownloadMode;
import net.zensanix.helpers.DownloadQueue;
import net.zensanix.helpers.QueuedTaskManager;
import net.zensanix.helpers.Resource;
import net.zensanix.helpers.ThrottledTaskQueue;
import net.zensanix.repo.AppSettings;
import net.zensanix.repo.ExtendedListener;

public final class DownloadFilesFragment extends Fragment implements ExtendedListener {

	private TextView percentText;
	private ProgressBar progressBar;
	private TextView cancelText;
	private DownloadUpdateAdapter adapter;
	private QueuedTaskManager downloader;
	/**
	 * Counts tasks the queue has started, while doneCount counts every success, failure and idle
	 * report, so the two are equal once all started work has ended.
	 */
	private int totalCount;
	private int doneCount;
	private int successCount;
	private int skippedCount;
	private int failedCount;
	/**
	 * Only grows, and nothing here clears it; it is handed to the host in onFinished.
	 */
	private List<Resource> failedFiles = new ArrayList<>();

	private DownloadProgressListener progressListener;

	public static DownloadFilesFragment newInstance() {

		Bundle args = new Bundle();

		DownloadFilesFragment fragment = new DownloadFilesFragment();
		fragment.setRetainInstance(true);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		AppSettings settings = ZensaNixApp.appComponent.getAppSettings();
		if (context instanceof DownloadProgressListener) {
			progressListener = (DownloadProgressListener) context;
		}
		// The queue is built on the first attach from the download mode and kept while retained.
		if (downloader == null) {
			Context appContext = context.getApplicationContext();
			downloader = settings.getDownloadMode() == DownloadMode.THROTTLED ?
					new ThrottledTaskQueue(appContext, this) : new DownloadQueue(appContext, this);
		}

		// A new adapter is made on each attach with the new context, and onCreateView then binds
		// the list view to it.
		adapter = new DownloadUpdateAdapter(context);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_download_files, container, false);

		ListView listViewDownloads = v.findViewById(R.id.listViewDownloads);
		listViewDownloads.setAdapter(adapter);
		percentText = v.findViewById(R.id.textViewPercent);
		progressBar = v.findViewById(R.id.progressBarDownloads);
		cancelText = v.findViewById(R.id.textViewCancel);

		return v;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		progressListener = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (downloader != null) {
			// Because the instance is retained, this runs when the fragment is really destroyed
			// and not on a rotation, so queued work keeps running across configuration changes.
			downloader.cancelAll();
		}
	}

	/**
	 * Needs an attached fragment: downloader is null before the first onAttach, and unlike
	 * cancelDownloads there is no check.
	 */
	public void addTask(Resource res) {
		// The queue is asked to advance after every add, and only then is the item shown in the
		// list.
		downloader.addTask(res);
		downloader.advanceQueue();
		adapter.updateItem(res);
		adapter.notifyDataSetChanged();
	}

	public void cancelDownloads() {
		if (downloader != null) {
			downloader.cancelAll();
		}
	}

	@Override
	public void onFinished() {
		adapter.notifyDataSetChanged();

		if (progressListener != null) {
			progressListener.onProgress(doneCount, successCount, failedCount, failedFiles);
		}
	}

	@Override
	public void onTaskStarted(Resource res) {
		totalCount++;
		updateProgress();
	}

	@Override
	public void onTaskSucceeded(Resource res) {
		doneCount++;
		successCount++;
		updateProgress();
	}

	@Override
	public void onTaskFailed(Resource res, Exception exception) {
		doneCount++;
		// A failure counts towards doneCount, so the progress still reaches 100% when some
		// downloads fail.
		failedCount++;
		// The index files are not collected into the failed list.
		if (!res.getMimeType().equals("Settings")
				&& !res.getMimeType().equals("Customer List")
				&& !res.getMimeType().equals("Label Formats list")
				&& !res.getMimeType().equals("Documents List")) {
			failedFiles.add(res);
		}
		updateProgress();
	}

	@Override
	public void onIdle() {
		adapter.notifyDataSetChanged();
		doneCount++;
		skippedCount++;
		updateProgress();
	}

	private void updateProgress() {
		// The division is done in doubles and truncated only at the end. For example, 3 done out
		// of 8 gives 37.5, which is shown as "37%". No text is written until something has
		// finished.
		if (doneCount != 0) {
			double doneCountd = doneCount;
			double totalCountd = totalCount;
			double percentageComplete = (doneCountd / totalCountd) * 100;
			// The views may not exist yet, or may already be gone, when queue callbacks arrive, so
			// each one is checked before use.
			if (percentText != null) {
				percentText.setText(String.format("%s%%", (int) percentageComplete));
			}
		}
		if (progressBar != null) {
			progressBar.setMax(totalCount);
			progressBar.setProgress(doneCount);
		}

		// The cancel text is hidden once every started task has ended.
		if (totalCount == doneCount) {
			if (cancelText != null) {
				cancelText.setVisibility(View.GONE);
			}
		}

		adapter.notifyDataSetChanged();
	}

	public interface DownloadProgressListener {
		void onProgress(int done, int success, int failed, List<Resource> failedFiles);

	}
}
