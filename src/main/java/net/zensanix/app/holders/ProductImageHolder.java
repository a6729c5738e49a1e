/*
 * Shows a product image for a catalog path. A default path shows nothing, a path with no URL shows
 * a not-found drawable, and any other path loads an image through the shared loader with a loading
 * indicator. boundUrl remembers the last URL loaded, so binding the same URL again starts no new
 * load.
 */
package net.zensanix.app.holders;

import android.view.View;
import android.widget.ImageView;

import net.zensanix.app.R;
import net.zensanix.catalog.ItemPath;
import net.zensanix.helpers.ImageLoader;

public final class ProductImageHolder {
    public View root;
    private final ImageView loadingImage;
    private final ImageView productImage;
    /**
     * Set after a load starts, and cleared on the default and not-found paths so that a later bind
     * with any URL loads again.
     */
    private String boundUrl;

    public ProductImageHolder(View root) {
        this.root = root;
        this.productImage = (ImageView) root.findViewById(R.id.imageView_productImage);
        this.loadingImage = (ImageView) root.findViewById(R.id.imageView_loadingImage);
    }

    public final void bind(ItemPath itemPath) {
        if (itemPath instanceof ItemPath.Default) {
            hideImage();
            boundUrl = null;
            return;
        }
        // bind expects only Default or Standard paths; any path that is not Default is cast to
        // Standard.
        ItemPath.Standard standardPath = (ItemPath.Standard) itemPath;
        String newUrl = standardPath.getPath();
        if (newUrl == null) {
            showNotFound();
            boundUrl = null;
            return;
        }
        productImage.setVisibility(View.VISIBLE);
        loadImage(standardPath.getPath());
        this.boundUrl = newUrl;
    }

    private void hideImage() {
        productImage.setVisibility(View.GONE);
    }

    private void showNotFound() {
        loadingImage.setVisibility(View.GONE);
        // Replaces any earlier click listener with one that does nothing, so the placeholder image
        // has no tap action.
        productImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { }
        });
        productImage.setImageResource(R.drawable.imagenotfound);
        productImage.setVisibility(View.VISIBLE);
    }

    private void loadImage(String url) {
        // Example: binding the same URL twice loads it once; binding it after a not-found bind
        // loads it again, because boundUrl was reset to null.
        if (url.equals(boundUrl)) {
            return;
        }
        ImageLoader.loadImage(root.getContext(), url, productImage, loadingImage);
    }
}
