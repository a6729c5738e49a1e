package net.zensanix.model;

import android.content.res.Resources;

import net.zensanix.app.R;

public enum Operation {
    /**
     * UNSENT and SENT share one label resource.
     */
    UNSENT(R.string.label_order),
    SENT(R.string.label_order),
    TEMPLATE(R.string.label_template),;

    private int labelResId;

    Operation(int resId) {
        labelResId = resId;
    }

    public String getLabel(Resources resources) {
        return resources.getString(labelResId);
    }

    /**
     * Names that match no constant, and a null name (no status yet), map to UNSENT.
     */
    public static Operation fromString(String name) {
        if (name == null) return UNSENT;
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return UNSENT;
        }
    }
}
