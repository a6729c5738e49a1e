package net.zensanix.helpers;

import android.content.Context;

import com.bumptech.glide.c_2;
import com.bumptech.glide.h_2;

/**
 * Every override calls super and casts the result to AppRequestBuilder, so fluent chains keep the
 * typed methods below. Each cast holds only if super returns this builder or another instance of
 * this class.
 */
public final class AppRequestBuilder<TranscodeType> extends com.bumptech.glide.j implements Cloneable {

    @Override
    public com.bumptech.glide.f.a_2 a(int i) {
        return setPlaceholderId(i);
    }

    /**
     * a(options) and b(options) both end in super.a(other).
     */
    @Override
    public com.bumptech.glide.j a(com.bumptech.glide.f.a_2 options) {
        return applyOptionsImpl(options);
    }

    @Override
    public com.bumptech.glide.j a(Integer integer) {
        return loadResourceId(integer);
    }

    @Override
    public com.bumptech.glide.j a(Object object) {
        return loadObject(object);
    }

    @Override
    public com.bumptech.glide.f.a_2 b(com.bumptech.glide.f.a_2 options) {
        return applyOptionsImpl(options);
    }

    /**
     * Package-private. AppRequestManager.a(Class) is the place that creates it.
     */
    AppRequestBuilder(c_2 glide, com.bumptech.glide.k requestManager, Class resourceClass, Context context) {
        super(glide, requestManager, resourceClass, context);
    }

    /**
     * Named wrapper for a(int). ImageLoader uses it to set the drawable shown while loading.
     */
    public AppRequestBuilder<TranscodeType> setPlaceholderId(int resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.a(resourceId);
    }

    private AppRequestBuilder<TranscodeType> applyOptionsImpl(com.bumptech.glide.f.a_2<?> other) {
        return (AppRequestBuilder<TranscodeType>) super.a(other);
    }

    /**
     * ImageLoader passes its URL object through here.
     */
    public AppRequestBuilder<TranscodeType> loadObject(Object model) {
        return (AppRequestBuilder<TranscodeType>) super.a(model);
    }

    /**
     * ImageLoader passes a raw resource id here for the loading animation.
     */
    public AppRequestBuilder<TranscodeType> loadResourceId(Integer options) {
        return (AppRequestBuilder<TranscodeType>) super.a(options);
    }

    @Override
    public com.bumptech.glide.j a() {
        return (AppRequestBuilder<TranscodeType>) super.a();
    }

    @Override
    public com.bumptech.glide.j a(String url) {
        return (AppRequestBuilder<TranscodeType>) super.a(url);
    }

    @Override
    public com.bumptech.glide.j a(com.bumptech.glide.f.e listener) {
        return (AppRequestBuilder<TranscodeType>) super.a(listener);
    }

    @Override
    public com.bumptech.glide.f.a_2 g() {
        return (AppRequestBuilder<TranscodeType>) super.g();
    }

    @Override
    public com.bumptech.glide.f.a_2 f() {
        return (AppRequestBuilder<TranscodeType>) super.f();
    }

    @Override
    public com.bumptech.glide.f.a_2 a(com.bumptech.glide.load.l transformation) {
        return (AppRequestBuilder<TranscodeType>) super.a(transformation);
    }

    @Override
    public com.bumptech.glide.f.a_2 e() {
        return (AppRequestBuilder<TranscodeType>) super.e();
    }

    @Override
    public com.bumptech.glide.f.a_2 d() {
        return (AppRequestBuilder<TranscodeType>) super.d();
    }

    @Override
    public com.bumptech.glide.f.a_2 c() {
        return (AppRequestBuilder<TranscodeType>) super.c();
    }

    @Override
    public com.bumptech.glide.f.a_2 a(com.bumptech.glide.load.resource.bitmap.k strategy) {
        return (AppRequestBuilder<TranscodeType>) super.a(strategy);
    }

    @Override
    public com.bumptech.glide.f.a_2 a(Class resourceClass) {
        return (AppRequestBuilder<TranscodeType>) super.a(resourceClass);
    }

    @Override
    public com.bumptech.glide.f.a_2 a(com.bumptech.glide.load.g option, Object value) {
        return (AppRequestBuilder<TranscodeType>) super.a(option, value);
    }

    /**
     * Makes the same super.a() call as a() and clone().
     */
    @Override
    public com.bumptech.glide.f.a_2 b() {
        return (AppRequestBuilder<TranscodeType>) super.a();
    }

    @Override
    public com.bumptech.glide.f.a_2 a(com.bumptech.glide.load.f format) {
        return (AppRequestBuilder<TranscodeType>) super.a(format);
    }

    @Override
    public com.bumptech.glide.f.a_2 a(int width, int height) {
        return (AppRequestBuilder<TranscodeType>) super.a(width, height);
    }

    @Override
    public com.bumptech.glide.f.a_2 b(boolean onlyFromCache) {
        return (AppRequestBuilder<TranscodeType>) super.b(onlyFromCache);
    }

    @Override
    public com.bumptech.glide.f.a_2 a(h_2 priority) {
        return (AppRequestBuilder<TranscodeType>) super.a(priority);
    }

    @Override
    public com.bumptech.glide.f.a_2 a(com.bumptech.glide.load.engine.j strategy) {
        return (AppRequestBuilder<TranscodeType>) super.a(strategy);
    }

    @Override
    public com.bumptech.glide.f.a_2 a(boolean skip) {
        return (AppRequestBuilder<TranscodeType>) super.a(skip);
    }

    @Override
    public com.bumptech.glide.f.a_2 a(float sizeMultiplier) {
        return (AppRequestBuilder<TranscodeType>) super.a(sizeMultiplier);
    }

    /**
     * The copy comes from super.a(), not from Object.clone.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return (AppRequestBuilder<TranscodeType>) super.a();
    }
}
