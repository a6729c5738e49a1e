/*
 * Lets item-selection listeners skip onNothingSelected, which does nothing here.
 */
package net.zensanix.app;

import android.widget.AdapterView;

public abstract class ItemSelectedListenerBase implements AdapterView.OnItemSelectedListener {

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
	}

}
