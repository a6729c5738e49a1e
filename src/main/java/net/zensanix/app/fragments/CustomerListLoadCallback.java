/*
 * Handles the downloaded settings file. It reads the file as text, parses it as JSON and replaces
 * the app settings with it. It then starts the customer list download, whose result goes to the
 * fragment's host callback on success or to showError on failure. A read or parse failure instead
 * reports a corrupt-settings message, logs the error and marks the settings as not loaded. The
 * downloaded file is deleted on every path.
 */
package net.zensanix.app.fragments;

import java.io.IOException;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.data.Logger2;
import net.zensanix.helpers.DownloadRequests;
import net.zensanix.helpers.FileDownloader;
import net.zensanix.helpers.callbacks.LoadCallback;
import net.zensanix.repo.AppSettings;
import net.zensanix.scan.ScanManager;

import org.json.JSONException;
import org.json.JSONObject;

public final class CustomerListLoadCallback extends LoadCallback {

	final CustomerListDownloadFragment fragment;

	public CustomerListLoadCallback(CustomerListDownloadFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onLoaded(FileDownloader file) {
		final AppSettings settings = ZensaNixApp.appComponent.getAppSettings();
		try {
			String result = file.readAsString();
			JSONObject jsonSettings = new JSONObject(result);
			// The old settings are cleared only after the JSON has parsed, so a malformed file
			// throws at the line above and leaves the current settings untouched.
			settings.clearSettings();
			settings.loadFromJson(jsonSettings);
			// Once the settings are applied, fetch the customer list.
			try {
				LoadCallback callback = new LoadCallback() {
					@Override
					public void onLoaded(FileDownloader file) {
						if (fragment.callback != null) {
							fragment.callback.onComplete();
						}
					}

					@Override
					public void onError(Exception e) {
						fragment.showError(e.getMessage());
					}
				};
				DownloadRequests.createCustomerListDownload(callback).load();
			} catch (IOException e) {
				e.printStackTrace();
				fragment.showError(e.getMessage());
				return;
			}
			// Settings are flagged as loaded only once the customer list download has been
			// started; the IOException path returns before this line, although the finally block
			// still runs.
			settings.setSettingsLoaded(true);
		} catch (IOException | JSONException e) {
			fragment.showError(fragment.getString(R.string.settings_file_corrupt));
			Logger2.Companion.getInstance().logThrowable(e);
			settings.setSettingsLoaded(false);
		} finally {
			// This runs on every path out of the try, including the early return above, so the
			// file is removed whether or not loading succeeded.
			file.deleteFile();
			if (fragment.getContext() != null) {
				ScanManager.instance.pause();
			}
		}
	}

	@Override
	public void onError(Exception exception) {
		fragment.showError(exception.getMessage());
	}
}
