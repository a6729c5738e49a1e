package net.zensanix.helpers;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.c_2;

/**
 * a(Class) is overridden so that builders come out as AppRequestBuilder.
 */
public final class AppRequestManager extends com.bumptech.glide.k {
    public AppRequestManager(c_2 glide, com.bumptech.glide.c.l lifecycle, com.bumptech.glide.c.q treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    public AppRequestBuilder<Bitmap> asBitmap() {
        // This cast holds only when super.d() builds through the overridden a(Class) below.
        return (AppRequestBuilder<Bitmap>) super.d();
    }

    public AppRequestBuilder<com.bumptech.glide.load.resource.d.c> asGif() {
        return (AppRequestBuilder<com.bumptech.glide.load.resource.d.c>) super.e();
    }

    @Override
    public void a(com.bumptech.glide.f.f toSet) {
        // Options that are not already AppRequestOptions are copied into a new one, so the stored
        // options are always of that type.
        if (toSet instanceof AppRequestOptions) {
            super.a(toSet);
        } else {
            super.a(new AppRequestOptions().applyOptions(toSet));
        }
    }

    @Override
    public com.bumptech.glide.j a(Class resourceClass) {
        return new AppRequestBuilder<>(a, this, resourceClass, b);
    }
}
