package net.zensanix.helpers;

/**
 * Overrides cast the base results back to AppRequestOptions, so chained calls keep this type.
 */
@SuppressWarnings("unused")
public final class AppRequestOptions extends com.bumptech.glide.f.f implements Cloneable {

    @Override
    public com.bumptech.glide.f.a_2 b(com.bumptech.glide.f.a_2 options) {
        return applyOptions(options);
    }

    public AppRequestOptions applyOptions(com.bumptech.glide.f.a_2<?> other) {
        return (AppRequestOptions) super.b(other);
    }

    /**
     * This copies through super.b() rather than Object.clone.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return (AppRequestOptions) super.b();
    }
}
