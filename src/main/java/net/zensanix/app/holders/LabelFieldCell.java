/*
 * Editable key/value row for one LabelField: the key is shown disabled and the value sits in a
 * LabelFieldValueEdit. The edit gets its callbacks and attaches its own watcher once, when the
 * holder is created. bind then fills the field and text each time the row is used.
 */
package net.zensanix.app.holders;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.zensanix.app.R;
import net.zensanix.app.customviews.LabelFieldValueEdit;
import net.zensanix.model.batch.LabelField;
import net.zensanix.repo.TwoStringListener;

public class LabelFieldCell extends CellHolder {

    public static final String TAG = "n";
    protected TextView keyView;
    public LabelFieldValueEdit valueEdit;

    private LabelFieldCell(View root, LayoutInflater inflater, TwoStringListener callbacks) {
        super(root, inflater);
        this.keyView = (TextView) root.findViewById(R.id.cell_field_key);
        this.valueEdit = (LabelFieldValueEdit) root.findViewById(R.id.cell_field_value);
        valueEdit.setFieldChangedCallbacks(callbacks);
        // The watcher is added only here, not in bind, so recycled rows do not collect extra
        // watchers. The setText call in bind also passes through it.
        valueEdit.addTextChangedListener(valueEdit.watcher);
    }

    public void bind(Pair<LabelField, String> fieldString) {
        // A null pair leaves whatever the row showed before.
        if (fieldString != null) {
            final LabelField field = fieldString.first;
            final String cellValueString = fieldString.second;

            // Update key view
            keyView.setText(field.title);
            keyView.setEnabled(false);
            valueEdit.setField(field);
            valueEdit.setText(cellValueString);
            valueEdit.setEnabled(true);
        }
    }

    public static LabelFieldCell from(LayoutInflater inflater, View convertView,
                                       ViewGroup parent, TwoStringListener callbacks) {
        // A recycled row keeps the callbacks from its first creation. The callbacks passed here
        // take effect only when a new row is inflated.
        if (convertView != null && convertView.getTag() instanceof LabelFieldCell) {
            return (LabelFieldCell) convertView.getTag();
        }
        final View root = inflater.inflate(R.layout.cell_label_field_detail_mutable,
           parent, false);

        // Create the recycled view
        LabelFieldCell recycledView = new LabelFieldCell(root, inflater, callbacks);
        root.setTag(recycledView);

        return recycledView;
    }
}
