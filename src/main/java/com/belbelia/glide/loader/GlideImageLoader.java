/*
 * Loads a URL into one ImageView through Glide with a cross-fade and reports progress to a single
 * listener. load signals connecting, registers a progress callback with ProgressAppGlideModule
 * under the URL, then starts the request. On success and on failure alike the URL is unregistered
 * and the finish callback fires.
 */
package com.belbelia.glide.loader;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

/**
 * Loader cho image
 */
public class GlideImageLoader {

    private ImageView mImageView;
    /**
     * Must be set before load, which calls the listener without a null check.
     */
    private LoadImageStatusListener mListener;
    public interface LoadImageStatusListener{
        void OnConnecting();
        void OnFinish();
        void OnProgress(int percent);
    }

    public GlideImageLoader(ImageView imageView){
        mImageView = imageView;
    }

    public void setLoadImageStatusListener(LoadImageStatusListener listener){
        mListener = listener;
    }
    private void onConnecting(){
        mListener.OnConnecting();
    }
    private void onFinished(){
        mListener.OnFinish();
    }
    /**
     * A null url or options returns before any callback, so the listener sees neither connecting
     * nor finish.
     */
    public void load(final String url, RequestOptions options){
        if(url == null)            return;
            if(options == null)    return;
            onConnecting();
            ProgressAppGlideModule.expect(url, new ProgressAppGlideModule.UIonProgressListener() {
                @Override
                public float getGranualityPercentage() {
                    return 1.0f;
                }
                @Override
                public void onProgress(long bytesRead, long expectedLength) {
                    // Multiplying before dividing keeps precision in long arithmetic: 512 of 2048
                    // bytes gives 51200 / 2048 = 25, whereas 512 / 2048 first would give 0.
                    int percentage = (int)(bytesRead * 100 / expectedLength);
                    mListener.OnProgress(percentage);
                }
            });
            Glide.with(mImageView.getContext()).load(url)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(options)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            ProgressAppGlideModule.forget(url);
                            onFinished();
                            return false;
                        }
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            ProgressAppGlideModule.forget(url);
                            onFinished();
                            return false;
                        }
                    })
                    .into(mImageView);
    }
}
