package net.zensanix.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter providing infrastructure to present a {@link java.util.List} of any type.
 */
public abstract class GenericListAdapter<T> extends BaseAdapter {
    protected LayoutInflater inflater;
    /**
     * Starts empty so counts work before setItems is called.
     */
    public List<T> items = new ArrayList<T>();

    /**
     * Setup the adapter with a pointer to the context.
     */
    public GenericListAdapter (Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list of list items managed by this adapter.
     */
    public void setItems (List<T> items) {
        // Keeps the caller's list rather than a copy. add() writes into it, so the list passed
        // here must be mutable.
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Add an item to the backing list.
     */
    public final void add (T item) {
        items.add(item);
        notifyDataSetChanged();
    }

    /**
     * Returns the list this adapter manages.
     */
    public final List<T> getItems () {
        return items;
    }

    @Override
    public int getCount () {
        return items.size();
    }

    @Override
    public T getItem (int i) {
        return items.get(i);
    }

    @Override
    public long getItemId (int i) {
        // Ids are not unique; every row reports 0.
        return 0;
    }
}
