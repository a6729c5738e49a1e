/*
 * Drops the first item selection an AdapterView reports and passes each later one to onItemChosen
 * with its position.
 */
package net.zensanix.app;

import android.view.View;
import android.widget.AdapterView;

public abstract class SkipInitialSelectionListener implements AdapterView.OnItemSelectedListener {
    private boolean seenFirstSelection = false;

    @Override
    public void onNothingSelected(AdapterView<?> parent) { }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (seenFirstSelection)
            onItemChosen(parent, position);
        // Set after the check, so only the very first call is swallowed; the flag is never reset
        // for this instance.
        seenFirstSelection = true;
    }

    public abstract void onItemChosen(AdapterView<?> parentView, int selectedItemPosition);
}
