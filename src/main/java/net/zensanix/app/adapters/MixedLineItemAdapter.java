/*
 * Shows an order's transactions as rows in several layouts. The row type for each position is
 * resolved once from the transaction number, cached by position and reused by getView. The cache
 * is emptied on every data set change so that a type is never carried over to a different list.
 */
package net.zensanix.app.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import net.zensanix.RowType;
import net.zensanix.app.holders.OrderDetailAdapter;
import net.zensanix.model.Transaction;
import net.zensanix.repo.ModelListener;
import net.zensanix.repo.NameResolver;
import net.zensanix.repo.ResultListener;
import net.zensanix.repo.TextListener;

/**
 * An adapter representing all of the transactions in a single order.
 */
public final class MixedLineItemAdapter extends GenericListAdapter<Transaction> {
    private ModelListener callbacks;
    private OrderDetailAdapter rowRenderer;
    /**
     * Maps a position to its resolved RowType; valid only until the next notifyDataSetChanged.
     */
    private SparseArray<RowType> viewTypeCache;

    private NameResolver typeResolver;
    private ResultListener statusProvider;
    private TextListener settings;
    private String title;

    /**
     * Creates an adapter around the given list of transaction objects.
     */
    public MixedLineItemAdapter (Context context, ModelListener callbacks, NameResolver typeResolver,
        ResultListener statusProvider, TextListener settings, String title) {
        super(context);
        this.rowRenderer = new OrderDetailAdapter(context);
        this.viewTypeCache = new SparseArray<RowType>();
        this.typeResolver = typeResolver;
        this.callbacks = callbacks;
        this.statusProvider = statusProvider;
        this.settings = settings;
        this.title = title;
    }

    @Override
    public final void notifyDataSetChanged () {
        super.notifyDataSetChanged();
        viewTypeCache.clear();
    }

    @Override
    public final int getViewTypeCount () {
        // Every getViewType result must fall between 0 and 6, since the list sizes its recycling
        // pools from this count.
        return 7;
    }

    @Override
    public final int getItemViewType (int position) {
        RowType rowType = viewTypeCache.get(position);
        if (rowType == null) {
            rowType = typeResolver.resolveRowType(((Transaction) getItem(position)).number);
            viewTypeCache.put(position, rowType);
        }
        return rowType.getViewType();
    }

    @Override
    public final View getView (int i, View view, ViewGroup viewGroup) {
        // Reads the cache without filling it, so getItemViewType must already have run for this
        // position, as the list does before it asks for the view.
        RowType display = viewTypeCache.get(i);
        return rowRenderer.bindRow(view, viewGroup, display, callbacks, statusProvider, settings);
    }
}
