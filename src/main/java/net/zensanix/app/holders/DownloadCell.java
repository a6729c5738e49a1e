/*
 * Holder for a download row whose description, state text, icon and progress bar are looked up
 * once in the root. The state text is private and changes only through setState. The description
 * colour can be set through setDescriptionColor or on the public view directly.
 */
package net.zensanix.app.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.zensanix.app.R;

public final class DownloadCell extends CellHolder {

    public TextView descriptionView;
    private TextView stateView;
    public ImageView iconView;
    public ProgressBar progressBar;

    public DownloadCell(View root, LayoutInflater inflater) {
        super(root, inflater);
        descriptionView = (TextView) root.findViewById(R.id.tv_download_updates_description);
        stateView = (TextView) root.findViewById(R.id.tv_download_state);
        iconView = (ImageView) root.findViewById(R.id.download_icon);
        progressBar = (ProgressBar) root.findViewById(R.id.image_cache_progress_bar);
    }

    public void setState(String state) {
        stateView.setText(state);
    }

    public void setDescriptionColor(int color) {
        descriptionView.setTextColor(color);
    }
}
