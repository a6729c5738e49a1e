package net.zensanix.app.adapters;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import net.zensanix.model.Transaction;

/**
 * Base of the adapters that list catalog items (transactions); subclasses draw the rows.
 */
public abstract class ItemAdapterBase extends BaseAdapter {
    /**
     * Starts empty so counts work before setItems is called.
     */
    public List<Transaction> items = new ArrayList<>();

    /**
     * Replaces the listed items and redraws the list.
     */
    public void setItems(List<Transaction> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
}
