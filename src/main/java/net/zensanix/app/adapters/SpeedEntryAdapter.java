/*
 * Shows the strings entered in speed entry, one per row, in the cell_speedentry_datum layout. The
 * list passed to the constructor becomes the item list through setItems, and each row keeps a
 * TextCell tag so that recycled views reuse their holder.
 */
package net.zensanix.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.zensanix.app.R;
import net.zensanix.app.holders.TextCell;

/**
 * An adapter for the strings entered in speed entry.
 */
public final class SpeedEntryAdapter extends GenericListAdapter<String> {
    /**
     * Creates an adapter around the given list of strings.
     */
    public SpeedEntryAdapter (Context context, List<String> items) {
        super(context);
        setItems(items);
    }

    @Override
    public final View getView (int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = this.inflater;
        TextCell holder;
        // A view whose tag is not a TextCell is not reused; a fresh one is inflated and tagged.
        if (view == null || !(view.getTag() instanceof TextCell)) {
            view = inflater.inflate(R.layout.cell_speedentry_datum, viewGroup, false);
            holder = new TextCell(view,inflater);
            view.setTag(holder);
        } else {
            holder = (TextCell) view.getTag();
        }

        String text = getItem(i);
        holder.textView.setText(text);

        return holder.getRoot();
    }
}
