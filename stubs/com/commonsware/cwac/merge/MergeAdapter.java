/*
 * Stand-in for CWAC MergeAdapter (com.commonsware.cwac:merge), which no registry serves: only the
 * members this app calls, written from its callers. It shows several pieces, each a ListAdapter or a
 * single View, one after another in one ListView; a piece can be hidden with setActive(piece, false).
 */
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MergeAdapter extends BaseAdapter {

    /** One piece: an adapter, or a single view (then {@code adapter} is null). */
    private static final class Piece {
        final ListAdapter adapter;
        final View view;
        final boolean enabled;
        boolean active = true;

        Piece(ListAdapter adapter, View view, boolean enabled) {
            this.adapter = adapter;
            this.view = view;
            this.enabled = enabled;
        }

        int count() {
            if (!active) return 0;
            return adapter != null ? adapter.getCount() : 1;
        }
    }

    private final List<Piece> pieces = new ArrayList<>();

    /** Passes changes of a child adapter on to the list showing this adapter. */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public MergeAdapter() {
    }

    /** Appends an adapter; its rows follow the pieces added before. */
    public void addAdapter(ListAdapter adapter) {
        pieces.add(new Piece(adapter, null, true));
        adapter.registerDataSetObserver(observer);
        notifyDataSetChanged();
    }

    /** Appends a single view as one row, not clickable. */
    public void addView(View view) {
        addView(view, false);
    }

    /** Appends a single view as one row, clickable when {@code enabled}. */
    public void addView(View view, boolean enabled) {
        pieces.add(new Piece(null, view, enabled));
        notifyDataSetChanged();
    }

    /** Shows or hides a view added with addView. */
    public void setActive(View view, boolean active) {
        for (Piece piece : pieces) {
            if (piece.view == view) piece.active = active;
        }
        notifyDataSetChanged();
    }

    /** Shows or hides an adapter added with addAdapter. */
    public void setActive(ListAdapter adapter, boolean active) {
        for (Piece piece : pieces) {
            if (piece.adapter == adapter) piece.active = active;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int total = 0;
        for (Piece piece : pieces) total += piece.count();
        return total;
    }

    /** The piece holding {@code position}; {@link #offset} is set to the position within it. */
    private Piece pieceAt(int position) {
        for (Piece piece : pieces) {
            int size = piece.count();
            if (position < size) {
                offset = position;
                return piece;
            }
            position -= size;
        }
        throw new IndexOutOfBoundsException("No row at position " + position);
    }

    private int offset;

    @Override
    public Object getItem(int position) {
        Piece piece = pieceAt(position);
        return piece.adapter != null ? piece.adapter.getItem(offset) : piece.view;
    }

    @Override
    public long getItemId(int position) {
        Piece piece = pieceAt(position);
        return piece.adapter != null ? piece.adapter.getItemId(offset) : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Piece piece = pieceAt(position);
        return piece.adapter != null ? piece.adapter.getView(offset, convertView, parent) : piece.view;
    }

    /** Each adapter gets its own range of view types; single views are never recycled. */
    @Override
    public int getViewTypeCount() {
        int total = 0;
        for (Piece piece : pieces) {
            if (piece.adapter != null) total += piece.adapter.getViewTypeCount();
        }
        return Math.max(total, 1);
    }

    @Override
    public int getItemViewType(int position) {
        int base = 0;
        for (Piece piece : pieces) {
            int size = piece.count();
            if (position < size) {
                if (piece.adapter == null) return IGNORE_ITEM_VIEW_TYPE;
                int type = piece.adapter.getItemViewType(position);
                return type < 0 ? type : base + type;
            }
            position -= size;
            if (piece.adapter != null) base += piece.adapter.getViewTypeCount();
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        Piece piece = pieceAt(position);
        return piece.adapter != null ? piece.adapter.isEnabled(offset) : piece.enabled;
    }
}
