/*
 * Looks up the action cells and the signature image of the order-edit actions section once, and
 * keeps them in public fields for callers to configure. The constructor is private, so the only
 * way to get an instance is create. That method inflates the section layout and stores the holder
 * as the root view's tag.
 */
package net.zensanix.app.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.zensanix.app.R;
import net.zensanix.app.customviews.IconActionCell;

public final class OrderActionsHolder {
    public View root;
    public IconActionCell deleteCell;
    public IconActionCell sendCell;
    public IconActionCell copyAsNewCell;
    public IconActionCell printReceiptCell;
    public IconActionCell settingsCell;
    public ImageView signatureImage;
    public IconActionCell signCell;

    private OrderActionsHolder(View root) {
        signCell = (IconActionCell) root.findViewById(R.id.cell_sign_order);
        sendCell = (IconActionCell) root.findViewById(R.id.cell_send_order);
        deleteCell = (IconActionCell) root.findViewById(R.id.cell_delete);
        copyAsNewCell = (IconActionCell) root.findViewById(R.id.cell_copy_as_new);
        printReceiptCell = (IconActionCell) root.findViewById(R.id.cell_print_receipt);
        settingsCell = (IconActionCell) root.findViewById(R.id.cell_settings);
        signatureImage = (ImageView) root.findViewById(R.id.signature_image_view);

        this.root = root;
    }

    /**
     * Inflates a new section on every call, with attachToRoot false so the parent only supplies
     * layout parameters; the caller must add root to a parent itself. The holder is read back from
     * the tag it was just stored under.
     */
    public static OrderActionsHolder create(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.activity_order_edit_actions_section, parent, false);
        root.setTag(new OrderActionsHolder(root));
        return (OrderActionsHolder) root.getTag();
    }
}
