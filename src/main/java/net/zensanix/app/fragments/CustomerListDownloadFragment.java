package net.zensanix.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import net.zensanix.app.R;

/**
 * Retained fragment that shows customer-list download progress. It reports to the host when the
 * host implements DownloadCallback.
 */
public final class CustomerListDownloadFragment extends Fragment {

	private ProgressBar progressBar;
	DownloadCallback callback;

	public static CustomerListDownloadFragment newInstance() {
		Bundle args = new Bundle();
		CustomerListDownloadFragment f = new CustomerListDownloadFragment();
		f.setArguments(args);
		// Retained across configuration changes. onAttach rebinds callback to the new host.
		f.setRetainInstance(true);
		return f;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A host that does not implement DownloadCallback leaves callback null.
		if (context instanceof DownloadCallback) {
			callback = (DownloadCallback) context;
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_download_customer_list, container, false);
		progressBar = v.findViewById(R.id.progressBarDownloading);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		callback = null;
	}

	/**
	 * Needs a created view, since progressBar is used without checks; a detached fragment has no
	 * host to tell.
	 */
	public void showError(final String message) {
		progressBar.setVisibility(View.GONE);
		if (callback != null) {
			callback.onError(message);
		}
	}

	/**
	 * The callback for the settings download: it applies the settings, then loads the customer
	 * list, reporting to this fragment.
	 */
	public CustomerListLoadCallback createSettingsCallback() {
		return new CustomerListLoadCallback(this);
	}

	public interface DownloadCallback {
		void onComplete();

		void onError(String message);
	}
	
}
