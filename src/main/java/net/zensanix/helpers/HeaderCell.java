/*
 * Compound header view that inflates the header_cell layout into itself and exposes the title text
 * view and the action button for callers to fill in.
 */
package net.zensanix.helpers;

import android.content.Context;
import android.content.res.TypedArray;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import net.zensanix.app.R;

public final class HeaderCell extends ConstraintLayout {

    public final TextView titleView;
    public final Button actionButton;

    public HeaderCell(Context context) {
        super(context, null);
        // Inflation has to happen first, or the findViewById calls below return null.
        inflate(context, R.layout.header_cell, this);
        TypedArray a = context.obtainStyledAttributes(null, R.styleable.HeaderCell);

        titleView = findViewById(R.id.cell_title);
        actionButton = findViewById(R.id.cell_button);
        a.recycle();
    }
}
