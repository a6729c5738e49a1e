package net.zensanix.app.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import net.zensanix.app.R;

/**
 Generic cell with an icon, a title and a description. A frame around its one row: a ConstraintLayout
 (1.1.3) shown after being hidden in a list header measured it 0 px tall.
 */
public class IconActionCell extends FrameLayout {
	public final ImageView iconView;
	public final TextView titleView, descriptionView;

	public IconActionCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackground(ContextCompat.getDrawable(context, R.drawable.zzripple));
		setClickable(true);
		// Inflate before the findViewById calls below, or they find no children.
		inflate(context, R.layout.icon_action_cell, this);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconActionCell);
		iconView = findViewById(R.id.image_icon);
		titleView = findViewById(R.id.cell_title);
		descriptionView = findViewById(R.id.cell_description);

		// Index 0 is the icon and index 1 the title, in R.styleable.IconActionCell order. A
		// missing attribute reads as null and leaves the view empty.
		setIcon(a.getDrawable(0));
		setTitle(a.getString(1));

		// Recycle only after the last read; the TypedArray must not be used afterwards.
		a.recycle();
	}

	public void setIcon(Drawable d) {
		iconView.setImageDrawable(d);
	}
	public void setTitle(String t) {
		titleView.setText(t);
	}
	public TextView getTitle() {
		return titleView;
	}
	public void setDescription(String d) {
		descriptionView.setText(d);
	}
}
