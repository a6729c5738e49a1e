/*
 * Shows the transactions of an order, drawing each row through an OrderDetailAdapter from the row
 * type the name resolver gives for the transaction's number.
 */
package net.zensanix.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import net.zensanix.RowType;
import net.zensanix.app.holders.OrderDetailAdapter;
import net.zensanix.model.Transaction;
import net.zensanix.repo.NameResolver;
import net.zensanix.repo.ResultListener;
import net.zensanix.repo.TextListener;

/**
 * An adapter representing all of the transactions in a single order.
 */
public final class LineItemAdapter extends GenericListAdapter<Transaction> {
    private OrderDetailAdapter rowRenderer;
    private NameResolver typeResolver;
    private ResultListener statusProvider;
    private TextListener settings;

    /**
     * Creates an adapter around the given list of transaction objects.
     */
    public LineItemAdapter (Context context, NameResolver typeResolver, ResultListener statusProvider, TextListener settings) {
        super(context);
        this.rowRenderer = new OrderDetailAdapter(context);
        this.typeResolver = typeResolver;
        this.statusProvider = statusProvider;
        this.settings = settings;
    }

    @Override
    public final View getView (int i, View view, ViewGroup viewGroup) {
        // The resolved type must be an ItemDisplay or the cast throws; getViewTypeCount is not
        // overridden, so all rows share one recycling pool.
        RowType display = ((RowType.ItemDisplay) typeResolver.resolveRowType(((Transaction) getItem(i)).number));
        // Null is passed in place of the model callbacks, so these rows get no ModelListener.
        return rowRenderer.bindRow(view, viewGroup, display, null, statusProvider, settings);
    }
}
