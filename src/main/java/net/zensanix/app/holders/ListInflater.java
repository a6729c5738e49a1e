/*
 * Wraps a LayoutInflater taken once from the given context and kept in a final public field.
 */
package net.zensanix.app.holders;

import android.content.Context;
import android.view.LayoutInflater;

public final class ListInflater {

    public final LayoutInflater inflater;

    public ListInflater(final Context context) {
        super();
        this.inflater = LayoutInflater.from(context);
    }
}
