/*
 * Row for one BatchLabel that shows its description and forwards row taps and a print or delete
 * popup choice to a ChangeListener. The click handlers are set once per holder and read the label
 * and listener fields only at click time, so a recycled row acts on whichever label from bound
 * last. The public listener must be assigned before the first tap.
 */
package net.zensanix.app.holders;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import net.zensanix.app.R;
import net.zensanix.model.batch.BatchLabel;
import net.zensanix.repo.ChangeListener;

public class LabelDetailCell extends CellHolder {

    public static final String TAG = "m";
    protected final TextView descriptionView;
    public ChangeListener listener;
    private BatchLabel label;

    private LabelDetailCell(View root, LayoutInflater inflater) {
        super(root, inflater);

        root.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                listener.onLabelClicked(label);
            }
        });

        final View button = root.findViewById(R.id.frameLayout_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(button.getContext(), button);
                // The menu comes from menu_label_actions. Only the print and delete ids reach the
                // listener, and every item click is reported as handled by returning true.
                popupMenu.getMenuInflater().inflate(R.menu.menu_label_actions, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @SuppressWarnings("SwitchStatementWithoutDefaultBranch")
                    @Override public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_print:
                                listener.onPrintLabel(label);
                                break;
                            case R.id.action_delete:
                                listener.onDeleteLabel(label);
                                break;
                        }
                        return true;
                    }
                });
                popupMenu.show();
            }
        });

        descriptionView = (TextView) root.findViewById(R.id.textView_description);
    }

    /**
     * Reuses the holder from convertView's tag when there is one, otherwise inflates
     * cell_label_detail with no parent. Either way the new label is bound, so the shared click
     * handlers see it. A label without a desc value shows ???.
     */
    public static LabelDetailCell from(LayoutInflater inflater, View convertView, BatchLabel label) {
        final LabelDetailCell cell;
        if (convertView != null && convertView.getTag() instanceof LabelDetailCell) {
            cell = (LabelDetailCell) convertView.getTag();
        } else {
            View root = inflater.inflate(R.layout.cell_label_detail, null, false);
            cell = new LabelDetailCell(root, inflater);
            root.setTag(cell);
        }

        cell.label = label;
        cell.descriptionView.setText(label.getValueOrDefault("desc", "???"));

        return cell;
    }
}
