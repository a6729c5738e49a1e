/*
 * A clickable, ripple-backed row that inflates summary_cell into itself and fills its title,
 * description and edit indicator from XML attributes when it is built. Its getters and setters
 * read and write those child views directly, and applyStyle can restyle them afterwards.
 */
package net.zensanix.app.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import net.zensanix.app.R;

/**
 * Cell showing a title, a description and an optional edit indicator.
 */
public class SummaryCell extends ConstraintLayout {

    private final TextView titleView, indicatorView, descriptionView;

    public SummaryCell(Context c, AttributeSet attrs) {
        super(c, attrs);

        setBackground(ContextCompat.getDrawable(c, R.drawable.zzripple));
        setClickable(true);

        inflate(c, R.layout.summary_cell, this);

        // The indices below are positions in the R.styleable.SummaryCell array: 1 gives the title,
        // 0 the description and 2 the indicator flag, which defaults to hidden.
        TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.SummaryCell);

        titleView = findViewById(R.id.cell_title);
        descriptionView = findViewById(R.id.cell_description);
        indicatorView = findViewById(R.id.cell_indicator);
        setTitle(a.getString(1));
        setDescription(a.getString(0));
        setEditIndicatorDisplayed(a.getBoolean(2, false));

        a.recycle();
    }

    public String getTitle() {
        return titleView.getText().toString();
    }
    public void setTitle(String t) {
        titleView.setText(t);
    }
    public String getDescription() {
        return descriptionView.getText().toString();
    }
    public void setDescription(String d) {
        descriptionView.setText(d);
    }
    public boolean isEditIndicatorDisplayed() {
        return indicatorView.getVisibility() == VISIBLE;
    }
    public void setEditIndicatorDisplayed(boolean displayed) {
        // GONE rather than INVISIBLE, so a hidden indicator takes no room in the layout.
        indicatorView.setVisibility(displayed ? VISIBLE : GONE);
    }

    /**
     * Text sizes are in scaled pixels and padding in raw pixels, and the solid background color
     * replaces the ripple set in the constructor.
     */
    public final void applyStyle() {
        titleView.setTextSize(16);
        indicatorView.setTextSize(16);
        titleView.setTextColor(getResources().getColor(R.color.zii_black));
        indicatorView.setTextColor(getResources().getColor(R.color.zii_black));
        titleView.setPadding(0, 30, 0,30);
        indicatorView.setPadding(0, 30, 0, 30);
        setBackgroundColor(0xFFFAFAFA);
    }

}
