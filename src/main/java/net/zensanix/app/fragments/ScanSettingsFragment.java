/*
 * Inflates the scan settings layout and returns it without binding any of its views.
 */
package net.zensanix.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import net.zensanix.app.R;

public class ScanSettingsFragment extends Fragment {

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_scan_settings, container, false);
		return v;
	}

}
