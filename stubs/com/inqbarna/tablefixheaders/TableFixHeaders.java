/*
 * Stand-in for inqbarna TableFixHeaders (com.inqbarna:tablefixheaders), which no registry serves,
 * written from this app's callers (setAdapter). A table view whose header row (row -1) and leading
 * column (column -1) stay in place while the body scrolls both ways under them. Cells come from a
 * {@link TableAdapter}; column widths are the adapter's (dp), row heights the tallest cell's.
 */
package com.inqbarna.tablefixheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.inqbarna.tablefixheaders.adapters.TableAdapter;

public class TableFixHeaders extends ViewGroup {
    private TableAdapter adapter;
    /** cells[row + 1][column + 1]; index 0 holds the header row / leading column. */
    private View[][] cells = new View[0][0];
    private int[] widths = new int[0];
    private int[] heights = new int[0];
    private int scrollXOffset, scrollYOffset;
    private float lastX, lastY;
    private boolean dragging;
    private final int touchSlop;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public TableFixHeaders(Context context) {
        this(context, null);
    }

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public TableAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(TableAdapter adapter) {
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        scrollXOffset = 0;
        scrollYOffset = 0;
        rebuild();
    }

    /** Asks the adapter for every cell again. Body cells are added first so headers draw over them. */
    private void rebuild() {
        removeAllViews();
        int rows = adapter == null ? 0 : adapter.getRowCount() + 1;
        int columns = adapter == null ? 0 : adapter.getColumnCount() + 1;
        cells = new View[rows][columns];
        float density = getResources().getDisplayMetrics().density;
        widths = new int[columns];
        for (int c = 0; c < columns; c++) widths[c] = Math.round(adapter.getWidth(c - 1) * density);
        for (int r = 1; r < rows; r++) for (int c = 1; c < columns; c++) addCell(r, c);
        for (int c = 1; c < columns; c++) addCell(0, c);
        for (int r = 1; r < rows; r++) addCell(r, 0);
        if (rows > 0 && columns > 0) addCell(0, 0);
        requestLayout();
        invalidate();
    }

    private void addCell(int r, int c) {
        // This stub builds every cell on each rebuild and always passes null as convertView, so
        // the adapter makes a new view every time. The library creates only the visible cells and
        // passes recycled views back to the adapter.
        View view = adapter.getView(r - 1, c - 1, null, this);
        cells[r][c] = view;
        addView(view);
    }

    private static int sum(int[] values, int from, int to) {
        int total = 0;
        for (int i = from; i < to; i++) total += values[i];
        return total;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        heights = new int[cells.length];
        for (int r = 0; r < cells.length; r++) {
            for (int c = 0; c < cells[r].length; c++) {
                View cell = cells[r][c];
                cell.measure(MeasureSpec.makeMeasureSpec(widths[c], MeasureSpec.EXACTLY), unspecified);
                heights[r] = Math.max(heights[r], cell.getMeasuredHeight());
            }
        }
        for (int r = 0; r < cells.length; r++) {
            for (int c = 0; c < cells[r].length; c++) {
                cells[r][c].measure(MeasureSpec.makeMeasureSpec(widths[c], MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(heights[r], MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(resolveSize(sum(widths, 0, widths.length), widthMeasureSpec),
                resolveSize(sum(heights, 0, heights.length), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        clampScroll();
        int y = 0;
        for (int row = 0; row < cells.length; row++) {
            int top = row == 0 ? 0 : y - scrollYOffset;
            int x = 0;
            for (int c = 0; c < cells[row].length; c++) {
                int left = c == 0 ? 0 : x - scrollXOffset;
                cells[row][c].layout(left, top, left + widths[c], top + heights[row]);
                x += widths[c];
            }
            y += heights[row];
        }
    }

    private void clampScroll() {
        int maxX = Math.max(0, sum(widths, 0, widths.length) - getWidth());
        int maxY = Math.max(0, sum(heights, 0, heights.length) - getHeight());
        scrollXOffset = Math.max(0, Math.min(scrollXOffset, maxX));
        scrollYOffset = Math.max(0, Math.min(scrollYOffset, maxY));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - lastX) > touchSlop || Math.abs(event.getY() - lastY) > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollXOffset += Math.round(lastX - event.getX());
                scrollYOffset += Math.round(lastY - event.getY());
                lastX = event.getX();
                lastY = event.getY();
                requestLayout();
                return true;
            default:
                dragging = false;
                return true;
        }
    }
}
