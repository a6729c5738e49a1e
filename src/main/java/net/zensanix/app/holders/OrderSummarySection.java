/*
 * Holds the views of the order-edit summary section: a title, ten summary cells, a surcharge
 * message, a disclaimer and a status view. The constructor is private, so instances come only from
 * create. That method inflates the section layout, builds the holder and stores it as the root
 * view's tag. As a result, the lookups run once for each inflated section.
 */
package net.zensanix.app.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.zensanix.app.R;
import net.zensanix.app.customviews.SummaryCell;

public final class OrderSummarySection {
    public View root;
    public TextView title;
    public SummaryCell customerCell;
    public SummaryCell orderTypeCell;
    public SummaryCell orderNameCell;
    public SummaryCell confirmationNumberCell;
    public SummaryCell poCell;
    public SummaryCell commentCell;
    public SummaryCell deliveryDateCell;
    public SummaryCell lineCountCell;
    public SummaryCell pieceCountCell;
    public SummaryCell approximateCostCell;
    public TextView surchargeMessage;
    public TextView disclaimer;
    /**
     * Kept as a plain View, so without a cast only view-level calls such as visibility apply.
     */
    public View statusCell;

    private OrderSummarySection(View root) {
        title = (TextView) root.findViewById(R.id.textView_order_summary_title);
        customerCell = (SummaryCell) root.findViewById(R.id.cell_customer);
        orderTypeCell = (SummaryCell) root.findViewById(R.id.cell_order_type);
        orderNameCell = (SummaryCell) root.findViewById(R.id.cell_order_name);
        confirmationNumberCell = (SummaryCell) root.findViewById(R.id.cell_confirmation_number);
        poCell = (SummaryCell) root.findViewById(R.id.cell_po);
        commentCell = (SummaryCell) root.findViewById(R.id.cell_comment);
        deliveryDateCell = (SummaryCell) root.findViewById(R.id.cell_delivery_date);
        lineCountCell = (SummaryCell) root.findViewById(R.id.cell_line_count);
        pieceCountCell = (SummaryCell) root.findViewById(R.id.cell_piece_count);
        approximateCostCell = (SummaryCell) root.findViewById(R.id.cell_approximate_cost);
        surchargeMessage = (TextView) root.findViewById(R.id.surcharge_discount_message);
        disclaimer = (TextView) root.findViewById(R.id.disclaimer);
        statusCell = root.findViewById(R.id.cell_scanner_status);
        this.root = root;
    }

    /**
     * Each call inflates a new section without attaching it (attachToRoot false); the parent
     * supplies layout parameters and the caller adds the view. The cast back from the tag returns
     * the holder that was just created.
     */
    public static OrderSummarySection create(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.activity_order_edit_summary_section, parent, false);
        root.setTag(new OrderSummarySection(root));
        return (OrderSummarySection) root.getTag();
    }
}
