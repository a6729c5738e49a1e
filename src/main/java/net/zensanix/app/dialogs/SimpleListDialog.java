/*
 * A plain Dialog with a title, a message and a list. The three views are public fields set in the
 * constructor after the layout is applied, and setAdapter and setMessage forward to them.
 */
package net.zensanix.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import net.zensanix.app.R;

@SuppressWarnings("WeakerAccess")
public final class SimpleListDialog extends Dialog {

    public SimpleListDialog(Context context) {
        super(context);

        this.setCancelable(true);
        // The title feature must be removed before setContentView, because window features cannot
        // be requested once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_simple_list);

        this.titleView = (TextView) this.findViewById(R.id.text_title);
        this.listView = (ListView) this.findViewById(R.id.list_simple_dialog);
        this.messageView = (TextView) this.findViewById(R.id.text_message);
    }

    public ListView listView;
    public TextView titleView;
    public TextView messageView;

    public void setAdapter(BaseAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setMessage(String message) {
        this.messageView.setText(message);
    }
}
