/*
 * RequestOptions subclass whose apply and clone return AppRequestOptions, so AppRequestManager can
 * store merged defaults as this type.
 */
package net.zensanix.helpers;

@SuppressWarnings("unused")
public final class AppRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {

    @Override
    public AppRequestOptions apply(com.bumptech.glide.request.BaseRequestOptions<?> options) {
        // Routes to applyOptions, which calls super.apply; calling apply there would loop.
        return applyOptions(options);
    }

    public AppRequestOptions applyOptions(com.bumptech.glide.request.BaseRequestOptions<?> other) {
        return (AppRequestOptions) super.apply(other);
    }

    /**
     * This copies through super.clone(), which also copies the options' own state.
     */
    @Override
    public AppRequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }
}
