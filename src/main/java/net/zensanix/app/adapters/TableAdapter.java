/*
 * Feeds a table with fixed headers showing past order lines: one row per OrderInfo and one column
 * per Column constant, showing quantity, selling pack, price and order date. A negative row index
 * means the header row and a negative column index a blank cell, in both getView and getWidth.
 * Cells are reused through a SettableTextCell tag, with header and value cells inflated from
 * different layouts.
 */
package net.zensanix.app.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.zensanix.app.R;
import net.zensanix.app.holders.SettableTextCell;
import net.zensanix.model.OrderInfo;

public final class TableAdapter implements com.inqbarna.tablefixheaders.adapters.TableAdapter {
    protected final Context context;
    private final List<OrderInfo> rows;
	/**
	 * Shared by all instances; formats dates as abbreviated month, day and year in the default
	 * locale.
	 */
	private static final SimpleDateFormat DATE_FORMAT =
			new SimpleDateFormat("MMM dd, yyyy");
    protected final LayoutInflater inflater;
	private ArrayList<DataSetObserver> observers = new ArrayList<>();

	public TableAdapter(Context context, List<OrderInfo> rows) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.rows = rows;
    }

	@Override
	final public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	final public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}

	@Override
	final public int getRowCount() {
        return rows.size();
    }

	@Override
	final public int getColumnCount() {
		// The column count follows the enum, so a new constant adds a column, and getView throws
		// for it unless the switch gains a case.
		return Column.values().length;
	}

	@Override
	final public View getView(int row, int column, @Nullable View view,
						ViewGroup parent) {
		// A negative row means the header row, and a negative column means the cell to the left of
		// the data columns.
		boolean header = row < 0;
		boolean blank = column < 0;

		LayoutInflater inflater = this.inflater;
		SettableTextCell cell;

		if ((view == null || !(view.getTag() instanceof SettableTextCell))) {
			View v = inflater.inflate(header ?
					R.layout.cell_table_column_header :
					R.layout.cell_table_value, parent, false);
			cell = new SettableTextCell(v, inflater);
			v.setTag(cell);
		} else {
			cell = (SettableTextCell)view.getTag();
		}

		// Blank cells get empty text, so a recycled cell does not show old content.
		if (blank) {
			cell.setText("");
		} else {
			// Columns map to enum ordinals, so column 0 is quantity and column 3 is the date.
			Column column1 = Column.values()[column];
			if (row < 0) {
				cell.setText(column1.header);
			} else {
				OrderInfo order = rows.get(row);
				switch (column1) {
					case ORDER_DATE:
						cell.setText(
								DATE_FORMAT.format(order.orderedDate));
						break;
					case QUANTITY:
						cell.setText(Integer.toString(order.quantity));
						break;
					case SELLING_PACK:
						cell.setText(order.sellPack);
						break;
					case PRICE:
						cell.setText(order.cost);
						break;
					default:
						// Each current constant has a case; this line is reached only for a
						// constant added without one.
						throw new RuntimeException(
								"Failed to load view for column " +
										column1);
				}
			}
		}

        return cell.getRoot();
    }

	@Override
	final public int getWidth(int column) {
        // The column left of the data has zero width, so the four data columns take 45 + 60 + 60 +
        // 160 = 325 in all.
        if (column < 0) return 0;
        final Column order = Column.values()[column];
        return order.width;
    }

    /**
     * Declaration order here is the display order, and each constant carries its header text and
     * column width.
     */
    public enum Column {
        QUANTITY("Qty", 45),
        SELLING_PACK("Pack", 60),
        PRICE("Price", 60),
        ORDER_DATE("Date", 160);

        public final String header;
        public final int width;

        Column(String header, int width) {
            this.header = header;
            this.width = width;
        }
    }
}
