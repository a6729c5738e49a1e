/*
 * Shows each update resource as a row with its file name, an icon, a text colour and a state
 * label, all worked out from the resource's flags. Rows are recycled through a DownloadCell tag,
 * and updateItem lets the caller put a newer copy of a resource in the existing position.
 */
package net.zensanix.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.zensanix.app.R;
import net.zensanix.app.activities.DownloadUpdatesActivity;
import net.zensanix.app.holders.DownloadCell;
import net.zensanix.helpers.Resource;

/**
 * An adapter for choosing between which update item the user would like to process.
 */
public final class DownloadUpdateAdapter extends GenericListAdapter<Resource> {
    public static final String TAG = DownloadUpdatesActivity.class.getSimpleName();

    /**
     * Creates this adapter with the given {@link android.content.Context}.
     */
    public DownloadUpdateAdapter (Context context) {
        super(context);
    }

    @Override
    public final View getView (int i, View view, ViewGroup viewGroup) {
        Resource value = getItem(i);

        LayoutInflater li = this.inflater;
        DownloadCell holder;
        if (view == null || !(view.getTag() instanceof DownloadCell)) {
            view = li.inflate(R.layout.cell_download_update, viewGroup, false);
            holder = new DownloadCell(view, li);
            view.setTag(holder);
        } else {
            holder = (DownloadCell) view.getTag();
        }

        String fileName = value.getFileName();
        holder.descriptionView.setText(fileName);

        // The progress bar is hidden on every bind, recycled rows included.
        holder.progressBar.setVisibility(View.GONE);

        // The checks run in order and the first match wins. Remote and not available gives Done.
        // Otherwise, cached, not loaded and not available gives In Progress. Otherwise, not loaded
        // and not available gives Pending. Anything else gives Failed. For example, a resource
        // that is cached, loaded and not remote falls through every test to Failed.
        if (value.isRemote() && !value.isAvailable()) {
            holder.iconView.setImageResource(R.drawable.fa_check);
            holder.setDescriptionColor(Color.rgb(34, 139, 34));
            holder.setState("Done");
        } else {
            if (value.isCached() && !value.isLoaded() && !value.isAvailable()) {
                holder.iconView.setImageResource(R.drawable.fa_cloud);
                holder.setDescriptionColor(Color.BLACK);
                holder.setState("In Progress");
            } else {
                if (!value.isLoaded() && !value.isAvailable()) {
                    holder.iconView.setImageResource(R.drawable.fa_cloud);
                    holder.setDescriptionColor(Color.BLACK);
                    holder.setState("Pending");
                } else {
                    holder.iconView.setImageResource(R.drawable.fa_warning);
                    holder.setDescriptionColor(Color.RED);
                    holder.setState("Failed");
                }
            }
        }

        return holder.getRoot();
    }

    /**
     * Puts the resource in the list: it replaces an equal entry, or is added at the end.
     */
    public final void updateItem (Resource resource) {
        // Matching uses Resource.equals, so an equal resource takes over the old slot and keeps
        // that row's position.
        int index = items.indexOf(resource);
        if (index >= 0) {
            items.set(index, resource);
        } else {
            items.add(resource);
        }
    }
}
