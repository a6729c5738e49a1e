/*
 * Base for cell holders. It keeps a row's root view, the inflater that built it and that
 * inflater's context resources, all fixed at construction for subclasses to use.
 */
package net.zensanix.app.holders;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

public class CellHolder {

    protected final View root;
    protected final LayoutInflater inflater;
    protected final Resources resources;

    protected CellHolder(View root, LayoutInflater inflater) {
        super();
        this.root = root;
        this.inflater = inflater;
        this.resources = inflater.getContext().getResources();
    }

    @SuppressWarnings("unused")
    public final View getRoot() {
        return root;
    }
}
