/*
 * Holds the root of a disclaimer row and the TextView inside it that callers fill in.
 */
package net.zensanix.app.holders;

import android.view.View;
import android.widget.TextView;

import net.zensanix.app.R;

public final class DisclaimerCell {

    public final TextView disclaimerView;
    public View root;

    public DisclaimerCell(View root) {
        disclaimerView = (TextView) root.findViewById(R.id.disclaimer);
        this.root = root;
    }
}
