package com.belbelia.glide.loader;

import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;

import com.bumptech.glide.request.RequestOptions;

/**
 * RequestOptions whose apply keeps the GlideOptions type, so GlideRequest can edit them in place.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {

    @CheckResult
    @Override
    public GlideOptions apply(@NonNull RequestOptions other) {
        return (GlideOptions) super.apply(other);
    }
}
