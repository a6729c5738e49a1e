/*
 * Supplies the main screen's tabs to a view pager: ordering always, then printing and documents
 * only when the app settings enable them. populateTabs rebuilds the fragment and title lists side
 * by side and must run before the pager shows anything, since both lists start empty. getCount and
 * getItem read the fragment list by position, so titles.get(i) labels fragments.get(i).
 */
package net.zensanix.app.adapters;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Locale;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.activities.MainActivity;
import net.zensanix.app.fragments.DocumentsFragment;
import net.zensanix.app.fragments.OrderListFragment;
import net.zensanix.app.fragments.PrintingTabFragment;
import net.zensanix.repo.AppSettings;

public final class MainPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
	public ArrayList<Fragment> fragments = new ArrayList<>();
	public ArrayList<CharSequence> titles = new ArrayList<>();

	private Activity activity;
	private AppSettings settings;

	public MainPagerAdapter(MainActivity activity) {
		super(activity.getSupportFragmentManager());
		this.activity = activity;
		// Settings come from the application component and are read each time populateTabs checks
		// the feature switches.
		settings = ZensaNixApp.appComponent.getSettings();
	}

	public final void populateTabs() {
		// Titles are upper-cased with the device's default locale, once per rebuild.
		Locale locale = Locale.getDefault();
		// Clearing both lists first keeps them the same length and in step when populateTabs runs
		// again.
		fragments.clear();
		titles.clear();

		/* ORDERING TAB */
		fragments.add(OrderListFragment.newInstance());
		titles.add(activity.getString(R.string.mainActivity_orderingTab_title)
				.toUpperCase(locale));

		/* PRINTING TAB */
		if (settings.isPrintingEnabled()) {
			fragments.add(PrintingTabFragment.newInstance());
			titles.add(activity.getString(R.string.mainActivity_printingTab_title)
					.toUpperCase(locale));
		}

		/* DOCUMENTS TAB */
		if (settings.isDocumentsEnabled()) {
			fragments.add(DocumentsFragment.newInstance());
			titles.add(
					activity.getString(R.string.mainActivity_documentsTab_title)
							.toUpperCase(locale));
		}
		// Tells the pager the tab count may have changed, e.g. from three tabs to one when both
		// features are off.
		notifyDataSetChanged();
	}

	@Override
	final public int getCount() {
		return fragments.size();
	}

	@Override
	final public Fragment getItem(int position) {
		return fragments.get(position);
	}
}
