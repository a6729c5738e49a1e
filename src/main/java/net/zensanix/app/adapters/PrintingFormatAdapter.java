/*
 * Shows the label formats and keeps them in step with FormatsUpdatedEvent messages. The
 * constructor registers on MainThreadBus and loads the list through AppSettings.loadFormats from
 * everything in LabelFormatCache. onFormatsUpdated then replaces the items with each event's
 * formats. Each row is a PrintFormatCell held in the view's tag and rebound to the format at its
 * position.
 */
package net.zensanix.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.holders.PrintFormatCell;
import net.zensanix.helpers.LabelFormatCache;
import net.zensanix.helpers.MainThreadBus;
import net.zensanix.model.batch.LabelFormat;
import net.zensanix.model.batch.events.FormatsUpdatedEvent;
import net.zensanix.repo.AppSettings;

public class PrintingFormatAdapter extends GenericListAdapter<LabelFormat> {

    public static final String TAG = "t";

    public PrintingFormatAdapter(Context context) {
        super(context);
        AppSettings settings = ZensaNixApp.appComponent.getAppContext();

        // Registration is what routes FormatsUpdatedEvent to onFormatsUpdated.
        MainThreadBus.register(this);

        setItems(settings.loadFormats(LabelFormatCache.INSTANCE.getAll()));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PrintFormatCell cell;
        LabelFormat format = getItem(position);
        LayoutInflater inflater = this.inflater;
        // The instanceof check also covers a null tag, so a recycled view without a
        // PrintFormatCell is inflated afresh rather than cast.
        if (convertView == null || !(convertView.getTag() instanceof PrintFormatCell))
        {
            View view = inflater.inflate(R.layout.cell_printing_format_immutable, parent, false);
            cell = new PrintFormatCell(view, inflater);
            view.setTag(cell);
        }
        else {

            cell = (PrintFormatCell) convertView.getTag();
        }
        cell.bind(format);

        return cell.getRoot();
    }

    @Subscribe
    public void onFormatsUpdated(FormatsUpdatedEvent event) {
        // The event's list replaces the current items as a whole.
        setItems(event.formats);
    }
}
