/*
 * Stand-in for inqbarna TableFixHeaders (com.inqbarna:tablefixheaders), which no registry serves:
 * the adapter a TableFixHeaders view asks for its cells, with only the members this app's adapter
 * implements. Row -1 is the header row, column -1 the leading column.
 */
package com.inqbarna.tablefixheaders.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface TableAdapter {
    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);

    /** Number of body rows (the header row not counted). */
    int getRowCount();

    /** Number of body columns (the leading column not counted). */
    int getColumnCount();

    /** The cell at (row, column); -1 stands for the header row or the leading column. */
    View getView(int row, int column, View convertView, ViewGroup parent);

    /** Width of a column in dp; column -1 is the leading column. */
    int getWidth(int column);
}
