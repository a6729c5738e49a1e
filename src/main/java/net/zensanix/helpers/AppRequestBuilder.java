/*
 * Typed Glide request builder whose fluent methods each call the RequestBuilder version and cast
 * the result back, so a chain such as asBitmap().loadObject(url).setPlaceholderId(id).into(target)
 * keeps the AppRequestBuilder type and can reach the extra named methods.
 * AppRequestManager.as(Class) creates it, and ImageLoader uses it. Several overrides hand off to
 * named helpers: placeholder goes to setPlaceholderId, apply to applyOptionsImpl, load(Integer) to
 * loadResourceId and load(Object) to loadObject. Those helpers call super directly. The casts hold
 * because Glide's builder methods return either the same builder or a copy made through clone(),
 * which this class overrides.
 */
package net.zensanix.helpers;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

public final class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    @Override
    public AppRequestBuilder<TranscodeType> placeholder(int i) {
        // Hands off to setPlaceholderId, which calls super.placeholder; if it called
        // this.placeholder instead, the two methods would recurse until the stack overflows.
        return setPlaceholderId(i);
    }

    /**
     * apply(options) ends in super.apply(other).
     */
    @Override
    public AppRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> options) {
        return applyOptionsImpl(options);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(Integer integer) {
        // An Integer model, such as the raw resource id R.raw.loading, is routed through
        // loadResourceId.
        return loadResourceId(integer);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(Object object) {
        // A model of any type, such as the GlideUrl built in ImageLoader, goes through loadObject.
        return loadObject(object);
    }

    /**
     * Package-private. AppRequestManager.as(Class) is the place that creates it.
     */
    AppRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> resourceClass, Context context) {
        super(glide, requestManager, resourceClass, context);
    }

    /**
     * Named wrapper for placeholder(int). ImageLoader uses it to set the drawable shown while loading.
     */
    public AppRequestBuilder<TranscodeType> setPlaceholderId(int resourceId) {
        // The cast succeeds because super.placeholder returns this builder or a clone() of it, and
        // either one has the runtime class AppRequestBuilder.
        return (AppRequestBuilder<TranscodeType>) super.placeholder(resourceId);
    }

    private AppRequestBuilder<TranscodeType> applyOptionsImpl(BaseRequestOptions<?> other) {
        // Calls super.apply rather than apply, because apply routes here and would otherwise loop.
        return (AppRequestBuilder<TranscodeType>) super.apply(other);
    }

    public AppRequestBuilder<TranscodeType> loadObject(Object model) {
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }

    public AppRequestBuilder<TranscodeType> loadResourceId(Integer options) {
        // Because the static type is Integer, the compiler binds RequestBuilder.load(Integer) and
        // not load(Object), so the value is treated as a resource id; passing the same id to
        // loadObject would bind to load(Object).
        return (AppRequestBuilder<TranscodeType>) super.load(options);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(String url) {
        return (AppRequestBuilder<TranscodeType>) super.load(url);
    }

    @Override
    public AppRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> listener) {
        return (AppRequestBuilder<TranscodeType>) super.listener(listener);
    }

    @Override
    public AppRequestBuilder<TranscodeType> dontAnimate() {
        return (AppRequestBuilder<TranscodeType>) super.dontAnimate();
    }

    @Override
    public AppRequestBuilder<TranscodeType> dontTransform() {
        return (AppRequestBuilder<TranscodeType>) super.dontTransform();
    }

    @Override
    public AppRequestBuilder<TranscodeType> transform(Transformation<android.graphics.Bitmap> transformation) {
        return (AppRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    @Override
    public AppRequestBuilder<TranscodeType> optionalCenterInside() {
        return (AppRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @Override
    public AppRequestBuilder<TranscodeType> optionalFitCenter() {
        return (AppRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }

    @Override
    public AppRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (AppRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @Override
    public AppRequestBuilder<TranscodeType> downsample(DownsampleStrategy strategy) {
        return (AppRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> decode(Class<?> resourceClass) {
        return (AppRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    @Override
    public <Y> AppRequestBuilder<TranscodeType> set(Option<Y> option, Y value) {
        // The type parameter Y ties the value's type to the Option's type at compile time.
        return (AppRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @Override
    public AppRequestBuilder<TranscodeType> signature(Key format) {
        return (AppRequestBuilder<TranscodeType>) super.signature(format);
    }

    /**
     * The width and height in pixels replace the target's measured size for this request.
     */
    @Override
    public AppRequestBuilder<TranscodeType> override(int width, int height) {
        return (AppRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @Override
    public AppRequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean onlyFromCache) {
        return (AppRequestBuilder<TranscodeType>) super.onlyRetrieveFromCache(onlyFromCache);
    }

    @Override
    public AppRequestBuilder<TranscodeType> priority(Priority priority) {
        return (AppRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @Override
    public AppRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        return (AppRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
        return (AppRequestBuilder<TranscodeType>) super.skipMemoryCache(skip);
    }

    @Override
    public AppRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return (AppRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    /**
     * The copy comes from super.clone(), which also copies the builder's own state.
     */
    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        // The cast depends on the copy keeping the runtime class AppRequestBuilder; Glide's
        // auto-cloning builder methods also reach this override, so their results stay castable.
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }
}
