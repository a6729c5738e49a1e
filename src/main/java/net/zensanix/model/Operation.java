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
     * Names that match no constant map to UNSENT; a null name is not caught, because valueOf
     * throws NullPointerException for it.
     */
    public static Operation fromString(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return UNSENT;
        }
    }
}
