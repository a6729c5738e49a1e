/*
 * Glide request manager that overrides as(Class) so every builder it creates is an
 * AppRequestBuilder, which the casts in asBitmap and asGif depend on. It also stores its default
 * options as AppRequestOptions.
 */
package net.zensanix.helpers;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * as(Class) is overridden so that builders come out as AppRequestBuilder.
 */
public final class AppRequestManager extends RequestManager {
    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    public AppRequestBuilder<Bitmap> asBitmap() {
        // This cast holds only when super.asBitmap() builds through the overridden as(Class) below.
        return (AppRequestBuilder<Bitmap>) super.asBitmap();
    }

    public AppRequestBuilder<GifDrawable> asGif() {
        return (AppRequestBuilder<GifDrawable>) super.asGif();
    }

    @Override
    protected void setRequestOptions(RequestOptions toSet) {
        if (toSet instanceof AppRequestOptions) {
            super.setRequestOptions(toSet);
        } else {
            // A plain RequestOptions is first applied onto a new AppRequestOptions, so the stored
            // defaults are always of that subclass; for example, options carrying a placeholder
            // become AppRequestOptions with the same placeholder.
            super.setRequestOptions(new AppRequestOptions().applyOptions(toSet));
        }
    }

    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return new AppRequestBuilder<>(glide, this, resourceClass, context);
    }
}
