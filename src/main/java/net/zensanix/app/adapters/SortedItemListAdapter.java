/*
 * Shows Transaction items, choosing each row's layout from a row type that the NameResolver gives
 * for the item's number. Row types are cached by position in viewTypes. getItemViewType fills the
 * cache, getView reads it, and notifyDataSetChanged empties it. getView therefore passes a null
 * type for any position whose type hasn't been looked up since the last clear. Rows are built by
 * OrderDetailAdapter, which receives the ModelListener options together with the action and text
 * listeners.
 */
package net.zensanix.app.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.zensanix.RowType;
import net.zensanix.app.holders.OrderDetailAdapter;
import net.zensanix.model.Transaction;
import net.zensanix.repo.ModelListener;
import net.zensanix.repo.NameResolver;
import net.zensanix.repo.ResultListener;
import net.zensanix.repo.TextListener;

public final class SortedItemListAdapter extends ItemAdapterBase {

    private Context context;
    private NameResolver dataSource;
    private TextListener binder;
    private LayoutInflater inflater;
    private OrderDetailAdapter viewFactory;
    private ResultListener actionListener;
    private ModelListener options;
    private String sortKey;
    private SparseArray<RowType> viewTypes = new SparseArray<>();

    public SortedItemListAdapter(final Context context, ModelListener changeListener, NameResolver dataSource, ResultListener actionListener, TextListener binder, String sortKey) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        viewFactory = new OrderDetailAdapter(context);
        this.dataSource = dataSource;
        this.options = changeListener;
        this.actionListener = actionListener;
        this.binder = binder;
        this.sortKey = sortKey;
    }

    @Override
    public final void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Clearing makes every position resolve its type again, because after a data change a
        // position may hold a different item.
        viewTypes.clear();
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public final int getViewTypeCount() {
        // Android requires each getItemViewType result to lie in 0 to 6, so each RowType's
        // getViewType must stay within that range.
        return 7;
    }

    @Override
    public final int getItemViewType(int i) {
        RowType rowType = viewTypes.get(i);
        // Only the first lookup for a position calls the resolver; later calls reuse the cached
        // type until the next notifyDataSetChanged.
        if (rowType == null) {
            Transaction item = (Transaction) getItem(i);
            rowType = dataSource.resolveRowType(item.number);
            viewTypes.put(i, rowType);
        }
        return rowType.getViewType();
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        View root;

        Transaction item = (Transaction) getItem(i);
        if (item == null) return new View(context);

        // The type comes only from the cache, so getItemViewType must already have run for this
        // position.
        root = viewFactory.bindRow(view, viewGroup, viewTypes.get(i), options, actionListener, binder);

        return root;
    }

}
