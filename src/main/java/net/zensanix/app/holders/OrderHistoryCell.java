/*
 * Shows one line of earlier order history for an item, and hides it when there is none.
 */
package net.zensanix.app.holders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import net.zensanix.app.R;
import net.zensanix.model.OrderInfo;

public final class OrderHistoryCell {
    private TextView historyText;
    private Context context;
    public View root;

    public OrderHistoryCell(View root) {
        this.root = root;
        this.context = root.getContext();
        this.historyText = (TextView) root.findViewById(R.id.textView_orderHistory);
    }

    public final void setHistoryClickListener(View.OnClickListener clickListener) {
        historyText.setOnClickListener(clickListener);
    }

    /**
     * A null info hides the text view; otherwise the quantity, sell pack and ordered date are
     * formatted into the history string. Visibility is set on both paths, so a view hidden for a
     * null info becomes visible again when bound with data.
     */
    public final void bindHistory(OrderInfo info) {
        if (info != null) {
            historyText.setText(context.getString(R.string.label_orderDetail_orderHistory,
                    info.quantity, info.sellPack, info.orderedDate));
        }
        historyText.setVisibility(info == null ? View.GONE : View.VISIBLE);
    }
}
