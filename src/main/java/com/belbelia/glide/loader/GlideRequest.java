/*
 * A Glide request builder that keeps the GlideRequest type through method chaining. Methods
 * inherited from RequestBuilder are overridden only to call super and cast the result back. Option
 * setters first get a GlideOptions, reusing the builder's mutable options when they already are
 * one and otherwise copying the current requestOptions into a new GlideOptions. They then apply
 * one setting, store the result in requestOptions and return this, so every setter changes the
 * receiver itself. Download-only requests are built as a GlideRequest of File with
 * DOWNLOAD_ONLY_OPTIONS applied.
 */
package com.belbelia.glide.loader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * The constructors are package-private, so only code in this package can create instances;
 * Cloneable backs the clone override below.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable{


    
    /**
     * Copies another builder's configuration, whatever its transcode type, into a builder
     * producing transcodeType; asFileRequest uses this to derive a File request.
     */
    GlideRequest(Class<TranscodeType> transcodeType, RequestBuilder<?> other) {
        super(transcodeType, other);
    }

    /**
     * Creates a fresh builder bound to a Glide instance, a RequestManager and a Context for the
     * given transcode class.
     */
    GlideRequest(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass,
                        Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Builds a separate File-typed request from this one's state, then applies
     * DOWNLOAD_ONLY_OPTIONS; the returned request is the download-only builder.
     */
    @CheckResult
    protected GlideRequest<File> asFileRequest() {
        return new GlideRequest<>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
    }

    /**
     * Merges the given options through the base class; the cast lets callers chain
     * GlideRequest-only setters afterwards.
     */
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> apply(@NonNull RequestOptions options) {
        return (GlideRequest<TranscodeType>) super.apply(options);
    }

    /**
     * Supplies the base class's download-only builder through asFileRequest, so it comes back as a
     * GlideRequest of File.
     */
    @CheckResult
    @Override
    protected RequestBuilder getDownloadOnlyRequest() {
        return asFileRequest();
    }

    /**
     * @see GlideOptions#centerCrop()
     */
    @CheckResult
    public GlideRequest<TranscodeType> centerCrop() {
        // Mutable options are reused only when they are already GlideOptions; otherwise the
        // current requestOptions are copied into a new GlideOptions so earlier settings are kept
        // before the crop is added.
        GlideOptions requestOptions = getMutableOptions() instanceof GlideOptions
                ? (GlideOptions) getMutableOptions()
                : new GlideOptions().apply(this.requestOptions);
        this.requestOptions = requestOptions.centerCrop();
        return this;
    }

    /**
     * @see GlideOptions#centerInside()
     */
    @CheckResult
    public GlideRequest<TranscodeType> centerInside() {
        // Same pattern as centerCrop: the updated GlideOptions replaces requestOptions and this
        // builder is returned, so the receiver changes rather than a copy.
        GlideOptions requestOptions = getMutableOptions() instanceof GlideOptions
                ? (GlideOptions) getMutableOptions()
                : new GlideOptions().apply(this.requestOptions);
        this.requestOptions = requestOptions.centerInside();
        return this;
    }

    /**
     * @see GlideOptions#circleCrop()
     */
    @CheckResult
    public GlideRequest<TranscodeType> circleCrop() {
        // The circle crop is recorded in the options now held by this builder, and the next setter
        // starts from those stored options.
        GlideOptions requestOptions = getMutableOptions() instanceof GlideOptions
                ? (GlideOptions) getMutableOptions()
                : new GlideOptions().apply(this.requestOptions);
        this.requestOptions = requestOptions.circleCrop();
        return this;
    }

    /**
     * Since every setter here changes and returns this, cloning comes before deriving a second
     * variant from one configured builder; the cast keeps the GlideRequest type.
     */
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> clone() {
        return (GlideRequest<TranscodeType>) super.clone();
    }

    /**
     * @see GlideOptions#decode(Class)
     */
    @CheckResult
    public GlideRequest<TranscodeType> decode(@NonNull Class<?> resourceClass) {
        // Records the resource class to decode into; the argument goes on to GlideOptions without
        // any check here.
        GlideOptions requestOptions = getMutableOptions() instanceof GlideOptions
                ? (GlideOptions) getMutableOptions()
                : new GlideOptions().apply(this.requestOptions);
        this.requestOptions = requestOptions.decode(resourceClass);
        return this;
    }

    /**
     * @see GlideOptions#disallowHardwareConfig()
     */
    @CheckResult
    public GlideRequest<TranscodeType> disallowHardwareConfig() {
        // Takes no argument; it only adds this restriction to the builder's options and returns
        // the same builder.
        GlideOptions requestOptions = getMutableOptions() instanceof GlideOptions
                ? (GlideOptions) getMutableOptions()
                : new GlideOptions().apply(this.requestOptions);
        this.requestOptions = requestOptions.disallowHardwareConfig();
        return this;
    }

    /**
     * @see GlideOptions#diskCacheStrategy(DiskCacheStrategy)
     */
    @CheckResult
    public GlideRequest<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        // Records the disk cache strategy, which governs what this request writes to and reads
        // from the disk cache.
        GlideOptions requestOptions = getMutableOptions() instanceof GlideOptions
                ? (GlideOptions) getMutableOptions()
                : new GlideOptions().apply(this.requestOptions);
        this.requestOptions = requestOptions.diskCacheStrategy(strategy);
        return this;
    }

    /**
     * @see GlideOptions#dontAnimate()
     */
    @CheckResult
    public GlideRequest<TranscodeType> dontAnimate() {
        // Asks for a static resource instead of an animated one; a cross-fade or other transition
        // is a separate TransitionOptions setting and is not affected.
        GlideOptions requestOptions = getMutableOptions() instanceof GlideOptions
                ? (GlideOptions) getMutableOptions()
                : new GlideOptions().apply(this.requestOptions);
        this.requestOptions = requestOptions.dontAnimate();
        return this;
    }

    /**
     * @see GlideOptions#dontTransform()
     */
    @CheckResult
    public GlideRequest<TranscodeType> dontTransform() {
        // Clears the transformations collected so far, so a centerCrop called earlier on this
        // builder is dropped, while transformations set after this call still apply.
        GlideOptions requestOptions = getMutableOptions() instanceof GlideOptions
                ? (GlideOptions) getMutableOptions()
                : new GlideOptions().apply(this.requestOptions);
        this.requestOptions = requestOptions.dontTransform();
        return this;
    }

    /**
     * @see GlideOptions#downsample(DownsampleStrategy)
     */
    @CheckResult
    public GlideRequest<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
        // Chooses how the source is scaled down while decoding, before any transformation such as
        // centerCrop runs on the decoded bitmap.
        GlideOptions requestOptions = getMutableOptions() instanceof GlideOptions
                ? (GlideOptions) getMutableOptions()
                : new GlideOptions().apply(this.requestOptions);
        this.requestOptions = requestOptions.downsample(strategy);
        return this;
    }

    /**
     * @see GlideOptions#encodeFormat(Bitmap.CompressFormat)
     */
    @CheckResult
    public GlideRequest<TranscodeType> encodeFormat(@NonNull Bitmap.CompressFormat format) {
        // Sets the compression format used when a bitmap from this request is encoded, as for the
        // disk cache.
        GlideOptions requestOptions = getMutableOptions() instanceof GlideOptions
                ? (GlideOptions) getMutableOptions()
                : new GlideOptions().apply(this.requestOptions);
        this.requestOptions = requestOptions.encodeFormat(format);
        return this;
    }

    /**
     * @see GlideOptions#encodeQuality(int)
     */
    @CheckResult
    public GlideRequest<TranscodeType> encodeQuality(@IntRange(from = 0, to = 100) int quality) {
        // The 0 to 100 range is an annotation checked by lint, not at run time, so a value outside
        // it reaches GlideOptions unchanged.
        GlideOptions requestOptions = getMutableOptions() instanceof GlideOptions
                ? (GlideOptions) getMutableOptions()
                : new GlideOptions().apply(this.requestOptions);
        this.requestOptions = requestOptions.encodeQuality(quality);
        return this;
    }

    /**
     * @see GlideOptions#error(int)
     */
    @CheckResult
    public GlideRequest<TranscodeType> error(@DrawableRes int resourceId) {
        // Stores a drawable resource id to show when the load fails; the id is resolved later, not
        // here.
        GlideOptions requestOptions = getMutableOptions() instanceof GlideOptions
                ? (GlideOptions) getMutableOptions()
                : new GlideOptions().apply(this.requestOptions);
        this.requestOptions = requestOptions.error(resourceId);
        return this;
    }

    /**
     * @see GlideOptions#error(Drawable)
     */
    @CheckResult
    public GlideRequest<TranscodeType> error(@Nullable Drawable drawable) {
        // Drawable form of the error overload; the annotation allows null.
        GlideOptions requestOptions = getMutableOptions() instanceof GlideOptions
                ? (GlideOptions) getMutableOptions()
                : new GlideOptions().apply(this.requestOptions);
        this.requestOptions = requestOptions.error(drawable);
        return this;
    }

    /**
     * Unlike the option-based error overloads, this delegates to the base class, which keeps a
     * whole request to start when the main one fails.
     */
    @Override
    public GlideRequest<TranscodeType> error(@Nullable RequestBuilder<TranscodeType> requestBuilder) {
        return (GlideRequest<TranscodeType>) super.error(requestBuilder);
    }

    /**
     * @see GlideOptions#fallback(int)
     */
    @CheckResult
    public GlideRequest<TranscodeType> fallback(@DrawableRes int resourceId) {
        // A fallback is shown when the model passed to load is null, whereas error covers a
        // non-null model that fails to load.
        GlideOptions requestOptions = getMutableOptions() instanceof GlideOptions
                ? (GlideOptions) getMutableOptions()
                : new GlideOptions().apply(this.requestOptions);
        this.requestOptions = requestOptions.fallback(resourceId);
        return this;
    }

    /**
     * @see GlideOptions#fallback(Drawable)
     */
    @CheckResult
    public GlideRequest<TranscodeType> fallback(@Nullable Drawable drawable) {
        // Drawable counterpart of the resource-id fallback above; null is allowed.
        GlideOptions requestOptions = getMutableOptions() instanceof GlideOptions
                ? (GlideOptions) getMutableOptions()
                : new GlideOptions().apply(this.requestOptions);
        this.requestOptions = requestOptions.fallback(drawable);
        return this;
    }

    /**
     * @see GlideOptions#fitCenter()
     */
    @CheckResult
    public GlideRequest<TranscodeType> fitCenter() {
        // Scales the image to fit inside the target keeping its aspect ratio, so an 800 by 400
        // image in a 200 by 200 view becomes 200 by 100.
        GlideOptions requestOptions = getMutableOptions() instanceof GlideOptions
                ? (GlideOptions) getMutableOptions()
                : new GlideOptions().apply(this.requestOptions);
        this.requestOptions = requestOptions.fitCenter();
        return this;
    }

    /**
     * @see GlideOptions#format(DecodeFormat)
     */
    @CheckResult
    public GlideRequest<TranscodeType> format(@NonNull DecodeFormat format) {
        // Passes the preferred decode format, such as DecodeFormat.PREFER_RGB_565, into the
        // options.
        GlideOptions requestOptions = getMutableOptions() instanceof GlideOptions
                ? (GlideOptions) getMutableOptions()
                : new GlideOptions().apply(this.requestOptions);
        this.requestOptions = requestOptions.format(format);
        return this;
    }

    /**
     * @see GlideOptions#frame(long)
     */
    @CheckResult
    public GlideRequest<TranscodeType> frame(@IntRange(from = 0) long frameTimeMicros) {
        // Time is in microseconds and annotated as non-negative; it selects which frame of a video
        // source is decoded, so 2 seconds is 2000000.
        GlideOptions requestOptions = getMutableOptions() instanceof GlideOptions
                ? (GlideOptions) getMutableOptions()
                : new GlideOptions().apply(this.requestOptions);
        this.requestOptions = requestOptions.frame(frameTimeMicros);
        return this;
    }

    /**
     * Delegates to the base class; the listener receives success and failure callbacks, and its
     * return value decides whether Glide still updates the target itself.
     */
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> listener(
            @Nullable RequestListener<TranscodeType> requestListener) {
        return (GlideRequest<TranscodeType>) super.listener(requestListener);
    }

    /**
     * These load overloads all call super and cast, so the builder stays a GlideRequest whatever
     * model type it gets; each accepts null.
     */
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> load(@Nullable Bitmap bitmap) {
        return (GlideRequest<TranscodeType>) super.load(bitmap);
    }

    /**
     * Model is a Drawable already in memory.
     */
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> load(@Nullable Drawable drawable) {
        return (GlideRequest<TranscodeType>) super.load(drawable);
    }

    /**
     * Model is a Uri, such as a content or file URI.
     */
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> load(@Nullable Uri uri) {
        return (GlideRequest<TranscodeType>) super.load(uri);
    }

    /**
     * Model is a local File.
     */
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> load(@Nullable File file) {
        return (GlideRequest<TranscodeType>) super.load(file);
    }

    /**
     * Model is a resource id, annotated as a drawable or raw resource.
     */
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> load(
            @DrawableRes @RawRes @Nullable Integer resourceId) {
        return (GlideRequest<TranscodeType>) super.load(resourceId);
    }

    /**
     * Catch-all model, handled by whichever model loader Glide has registered for its type.
     */
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> load(@Nullable Object model) {
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    /**
     * A String model, commonly a URL or a file path, as GlideImageLoader passes.
     */
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> load(@Nullable String string) {
        return (GlideRequest<TranscodeType>) super.load(string);
    }

    /**
     * Marked deprecated; it still delegates to the base class and casts like the other overloads.
     */
    @Deprecated
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> load(@Nullable URL url) {
        return (GlideRequest<TranscodeType>) super.load(url);
    }

    /**
     * Model is encoded image data held in a byte array.
     */
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> load(@Nullable byte[] model) {
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    /**
     * @see GlideOptions#onlyRetrieveFromCache(boolean)
     */
    @CheckResult
    public GlideRequest<TranscodeType> onlyRetrieveFromCache(boolean flag) {
        // With true the request fails instead of fetching from the source when the resource is not
        // already cached; false restores normal fetching.
        GlideOptions requestOptions = getMutableOptions() instanceof GlideOptions
                ? (GlideOptions) getMutableOptions()
                : new GlideOptions().apply(this.requestOptions);
        this.requestOptions = requestOptions.onlyRetrieveFromCache(flag);
        return this;
    }

    /**
     * @see GlideOptions#optionalCenterCrop()
     */
    @CheckResult
    public GlideRequest<TranscodeType> optionalCenterCrop() {
        // The optional variants apply the transformation only to resource types that support it
        // and skip others instead of failing, unlike centerCrop above.
        GlideOptions requestOptions = getMutableOptions() instanceof GlideOptions
                ? (GlideOptions) getMutableOptions()
                : new GlideOptions().apply(this.requestOptions);
        this.requestOptions = requestOptions.optionalCenterCrop();
        return this;
    }

    /**
     * @see GlideOptions#optionalCenterInside()
     */
    @CheckResult
    public GlideRequest<TranscodeType> optionalCenterInside() {
        // Optional counterpart of centerInside, skipped for resources it cannot transform.
        GlideOptions requestOptions = getMutableOptions() instanceof GlideOptions
                ? (GlideOptions) getMutableOptions()
                : new GlideOptions().apply(this.requestOptions);
        this.requestOptions = requestOptions.optionalCenterInside();
        return this;
    }

    /**
     * @see GlideOptions#optionalCircleCrop()
     */
    @CheckResult
    public GlideRequest<TranscodeType> optionalCircleCrop() {
        // Optional counterpart of circleCrop, skipped for resources it cannot transform.
        GlideOptions requestOptions = getMutableOptions() instanceof GlideOptions
                ? (GlideOptions) getMutableOptions()
                : new GlideOptions().apply(this.requestOptions);
        this.requestOptions = requestOptions.optionalCircleCrop();
        return this;
    }

    /**
     * @see GlideOptions#optionalFitCenter()
     */
    @CheckResult
    public GlideRequest<TranscodeType> optionalFitCenter() {
        // Optional counterpart of fitCenter, skipped for resources it cannot transform.
        GlideOptions requestOptions = getMutableOptions() instanceof GlideOptions
                ? (GlideOptions) getMutableOptions()
                : new GlideOptions().apply(this.requestOptions);
        this.requestOptions = requestOptions.optionalFitCenter();
        return this;
    }

    /**
     * @see GlideOptions#optionalTransform(Transformation)
     */
    @CheckResult
    public GlideRequest<TranscodeType> optionalTransform(@NonNull Transformation<Bitmap> transformation) {
        // Takes any bitmap transformation rather than a fixed one; like the other optional setters
        // it is skipped for resources it cannot handle.
        GlideOptions requestOptions = getMutableOptions() instanceof GlideOptions
                ? (GlideOptions) getMutableOptions()
                : new GlideOptions().apply(this.requestOptions);
        this.requestOptions = requestOptions.optionalTransform(transformation);
        return this;
    }

    /**
     * @see GlideOptions#optionalTransform(Class, Transformation)
     */
    @CheckResult
    public <T> GlideRequest<TranscodeType> optionalTransform(@NonNull Class<T> resourceClass,
                                                            @NonNull Transformation<T> transformation) {
        // Binds the optional transformation to one resource class, so it only runs for resources
        // of that class.
        GlideOptions requestOptions = getMutableOptions() instanceof GlideOptions
                ? (GlideOptions) getMutableOptions()
                : new GlideOptions().apply(this.requestOptions);
        this.requestOptions = requestOptions.optionalTransform(resourceClass, transformation);
        return this;
    }

    /**
     * @see GlideOptions#override(int)
     */
    @CheckResult
    public GlideRequest<TranscodeType> override(int size) {
        // One value sets both dimensions, so override(300) asks for 300 by 300 instead of the
        // target's measured size.
        GlideOptions requestOptions = getMutableOptions() instanceof GlideOptions
                ? (GlideOptions) getMutableOptions()
                : new GlideOptions().apply(this.requestOptions);
        this.requestOptions = requestOptions.override(size);
        return this;
    }

    /**
     * @see GlideOptions#override(int, int)
     */
    @CheckResult
    public GlideRequest<TranscodeType> override(int width, int height) {
        // Width and height are independent; override(400, 200) requests a 400 by 200 result
        // whatever the view's size.
        GlideOptions requestOptions = getMutableOptions() instanceof GlideOptions
                ? (GlideOptions) getMutableOptions()
                : new GlideOptions().apply(this.requestOptions);
        this.requestOptions = requestOptions.override(width, height);
        return this;
    }

    /**
     * @see GlideOptions#placeholder(int)
     */
    @CheckResult
    public GlideRequest<TranscodeType> placeholder(@DrawableRes int resourceId) {
        // Shown while the load is in progress, then replaced by the result or by the error
        // drawable if the load fails.
        GlideOptions requestOptions = getMutableOptions() instanceof GlideOptions
                ? (GlideOptions) getMutableOptions()
                : new GlideOptions().apply(this.requestOptions);
        this.requestOptions = requestOptions.placeholder(resourceId);
        return this;
    }

    /**
     * @see GlideOptions#placeholder(Drawable)
     */
    @CheckResult
    public GlideRequest<TranscodeType> placeholder(@Nullable Drawable drawable) {
        // Drawable form of placeholder; null is permitted by the annotation.
        GlideOptions requestOptions = getMutableOptions() instanceof GlideOptions
                ? (GlideOptions) getMutableOptions()
                : new GlideOptions().apply(this.requestOptions);
        this.requestOptions = requestOptions.placeholder(drawable);
        return this;
    }

    /**
     * @see GlideOptions#priority(Priority)
     */
    @CheckResult
    public GlideRequest<TranscodeType> priority(@NonNull Priority priority) {
        // Orders this request against other pending loads; it does not change the result itself.
        GlideOptions requestOptions = getMutableOptions() instanceof GlideOptions
                ? (GlideOptions) getMutableOptions()
                : new GlideOptions().apply(this.requestOptions);
        this.requestOptions = requestOptions.priority(priority);
        return this;
    }

    /**
     * @see GlideOptions#set(Option, Object)
     */
    @CheckResult
    public <T> GlideRequest<TranscodeType> set(@NonNull Option<T> option, @NonNull T value) {
        // Generic entry for any Option; the type parameter ties the value's type to the option's,
        // so a mismatched value fails to compile.
        GlideOptions requestOptions = getMutableOptions() instanceof GlideOptions
                ? (GlideOptions) getMutableOptions()
                : new GlideOptions().apply(this.requestOptions);
        this.requestOptions = requestOptions.set(option, value);
        return this;
    }

    /**
     * @see GlideOptions#signature(Key)
     */
    @CheckResult
    public GlideRequest<TranscodeType> signature(@NonNull Key signature) {
        // The key becomes part of the cache key, so changing it, for example to a new version
        // number, makes cached entries for the same model miss.
        GlideOptions requestOptions = getMutableOptions() instanceof GlideOptions
                ? (GlideOptions) getMutableOptions()
                : new GlideOptions().apply(this.requestOptions);
        this.requestOptions = requestOptions.signature(signature);
        return this;
    }

    /**
     * @see GlideOptions#sizeMultiplier(float)
     */
    @CheckResult
    public GlideRequest<TranscodeType> sizeMultiplier(@FloatRange(from = 0, to = 1) float sizeMultiplier) {
        // Annotated 0 to 1; with 0.5 a 400 by 300 target is loaded as 200 by 150.
        GlideOptions requestOptions = getMutableOptions() instanceof GlideOptions
                ? (GlideOptions) getMutableOptions()
                : new GlideOptions().apply(this.requestOptions);
        this.requestOptions = requestOptions.sizeMultiplier(sizeMultiplier);
        return this;
    }

    /**
     * @see GlideOptions#skipMemoryCache(boolean)
     */
    @CheckResult
    public GlideRequest<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        // true keeps this request out of the memory cache; the disk cache is governed separately
        // by diskCacheStrategy.
        GlideOptions requestOptions = getMutableOptions() instanceof GlideOptions
                ? (GlideOptions) getMutableOptions()
                : new GlideOptions().apply(this.requestOptions);
        this.requestOptions = requestOptions.skipMemoryCache(skipMemoryCache);
        return this;
    }

    /**
     * @see GlideOptions#theme(Resources.Theme)
     */
    @CheckResult
    public GlideRequest<TranscodeType> theme(@Nullable Resources.Theme theme) {
        // The theme is used when resolving resource drawables such as placeholder or error ids;
        // null is allowed.
        GlideOptions requestOptions = getMutableOptions() instanceof GlideOptions
                ? (GlideOptions) getMutableOptions()
                : new GlideOptions().apply(this.requestOptions);
        this.requestOptions = requestOptions.theme(theme);
        return this;
    }

    /**
     * Also starts a smaller load of the same model at the given fraction of the size, shown until
     * the full image arrives.
     */
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> thumbnail(float sizeMultiplier) {
        return (GlideRequest<TranscodeType>) super.thumbnail(sizeMultiplier);
    }

    /**
     * Uses a separately configured request as the thumbnail instead of a scaled copy of this one.
     */
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> thumbnail(
            @Nullable RequestBuilder<TranscodeType> requestBuilder) {
        return (GlideRequest<TranscodeType>) super.thumbnail(requestBuilder);
    }

    @SafeVarargs
    @CheckResult
    @Override
    public final GlideRequest<TranscodeType> thumbnail(
            @Nullable RequestBuilder<TranscodeType>... requestBuilders) {
        return (GlideRequest<TranscodeType>) super.thumbnail(requestBuilders);
    }

    /**
     * @see GlideOptions#timeout(int)
     */
    @CheckResult
    public GlideRequest<TranscodeType> timeout(@IntRange(from = 0) int timeoutMs) {
        // Milliseconds, annotated as non-negative; it limits the HTTP fetch, so 15000 allows 15
        // seconds.
        GlideOptions requestOptions = getMutableOptions() instanceof GlideOptions
                ? (GlideOptions) getMutableOptions()
                : new GlideOptions().apply(this.requestOptions);
        this.requestOptions = requestOptions.timeout(timeoutMs);
        return this;
    }

    /**
     * @see GlideOptions#transform(Transformation)
     */
    @CheckResult
    public GlideRequest<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
        // Sets a bitmap transformation that, unlike optionalTransform, is not skipped for
        // unsupported resources.
        GlideOptions requestOptions = getMutableOptions() instanceof GlideOptions
                ? (GlideOptions) getMutableOptions()
                : new GlideOptions().apply(this.requestOptions);
        this.requestOptions = requestOptions.transform(transformation);
        return this;
    }

    /**
     * @see GlideOptions#transform(Class, Transformation)
     */
    @CheckResult
    public <T> GlideRequest<TranscodeType> transform(@NonNull Class<T> resourceClass,
                                                     @NonNull Transformation<T> transformation) {
        // Binds the transformation to one resource class, leaving resources of other classes
        // untouched.
        GlideOptions requestOptions = getMutableOptions() instanceof GlideOptions
                ? (GlideOptions) getMutableOptions()
                : new GlideOptions().apply(this.requestOptions);
        this.requestOptions = requestOptions.transform(resourceClass, transformation);
        return this;
    }

    /**
     * @see GlideOptions#transforms(Transformation[])
     */
    @CheckResult
    public GlideRequest<TranscodeType> transforms(@NonNull Transformation<Bitmap>... transformations) {
        // The transformations run one after another in argument order, so transforms(a, b) applies
        // a to the bitmap and b to a's output.
        GlideOptions requestOptions = getMutableOptions() instanceof GlideOptions
                ? (GlideOptions) getMutableOptions()
                : new GlideOptions().apply(this.requestOptions);
        this.requestOptions = requestOptions.transforms(transformations);
        return this;
    }

    /**
     * Sets how the result appears in the view, such as a cross-fade; it delegates to the base
     * class rather than using GlideOptions.
     */
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> transition(@NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequest<TranscodeType>) super.transition(transitionOptions);
    }

    /**
     * @see GlideOptions#useAnimationPool(boolean)
     */
    @CheckResult
    public GlideRequest<TranscodeType> useAnimationPool(boolean flag) {
        // With true, frames of animated resources are decoded on an executor reserved for them.
        GlideOptions requestOptions = getMutableOptions() instanceof GlideOptions
                ? (GlideOptions) getMutableOptions()
                : new GlideOptions().apply(this.requestOptions);
        this.requestOptions = requestOptions.useAnimationPool(flag);
        return this;
    }

    /**
     * @see GlideOptions#useUnlimitedSourceGeneratorsPool(boolean)
     */
    @CheckResult
    public GlideRequest<TranscodeType> useUnlimitedSourceGeneratorsPool(
            boolean flag) {
        // With true the source fetch runs on an unbounded executor instead of the default limited
        // one.
        GlideOptions requestOptions = getMutableOptions() instanceof GlideOptions
                ? (GlideOptions) getMutableOptions()
                : new GlideOptions().apply(this.requestOptions);
        this.requestOptions = requestOptions.useUnlimitedSourceGeneratorsPool(flag);
        return this;
    }
}
