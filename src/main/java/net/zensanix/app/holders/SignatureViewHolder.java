/*
 * Holds the header text and the image view of a signature area, found once from the given root
 * view.
 */
package net.zensanix.app.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.zensanix.app.R;

public final class SignatureViewHolder {
    public TextView signatureHeader;
    public ImageView signatureImage;
    public View root;
    public SignatureViewHolder(View root) {
        signatureHeader = (TextView) root.findViewById(R.id.signature_header);
        signatureImage = (ImageView) root.findViewById(R.id.signature_imageview);
        this.root = root;
    }
}
