/*
 * Shows one ImageItem at full resolution in a zoomable PhotoView inside a centred card. The view
 * is sized to the largest box that keeps the image's aspect ratio and fits the parent. onCreate
 * reads the image back from the arguments and gets a Glide RequestManager. onViewCreated waits for
 * the parent's first layout to learn its size, then loads the image once as a bitmap to read its
 * dimensions. From those it sizes the PhotoView and card, then loads the same URL into the
 * PhotoView and hides the progress view.
 */
package com.belbelia.gallery.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belbelia.gallery.R;
import com.belbelia.gallery.models.ImageItem;
import com.belbelia.gallery.utils.InternetConnection;
import com.belbelia.gallery.utils.LogUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.chrisbanes.photoview.PhotoView;
import com.wang.avi.AVLoadingIndicatorView;

@SuppressLint("ValidFragment")
public class ViewImagePagerFragment extends Fragment {
    private final String TAG = getClass().getSimpleName();
    private Context mContext;
    private ImageItem mImage;
    private PhotoView mImageView;
    private AVLoadingIndicatorView mProgressView;
    private RelativeLayout mParent;
    private RequestManager mGlide;
    private CardView mCardview;
    /**
     * Kept so that onDestroyView can clear the measuring request; into() returns the same target
     * it was given.
     */
    private SimpleTarget<Bitmap> mBitmapTarget;

    public ViewImagePagerFragment() {
    }

    public ViewImagePagerFragment(ImageItem image) {
        mImage = image;
        // Kept in the arguments too, so a page the system re-creates keeps its image.
        Bundle args = new Bundle();
        args.putParcelable("image", image);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        mImage = getArguments().getParcelable("image");
        mGlide = Glide.with(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_view_image_pager, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.i(TAG, "onDestroyView");
        if (mImage != null) {
            // Clears the bitmap and PhotoView targets so a pending load does not deliver into a
            // destroyed view.
            mGlide.clear(mBitmapTarget);
            mGlide.clear(mImageView);
            LogUtil.i(TAG, "GlideClearTarget");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mImageView = view.findViewById(R.id.image);
        mProgressView = view.findViewById(R.id.prg);
        mParent = view.findViewById(R.id.parent);
        mCardview = view.findViewById(R.id.cardview);
        if (!InternetConnection.checkConnection(mContext)) {
            Toast.makeText(mContext, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        }
        //handle Glide load image
        mParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final int parentWidth = mParent.getWidth();
                final int parentHeight = mParent.getHeight();

                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                if (mImage != null) {
                    // A SimpleTarget without a size asks Glide for the original dimensions, so
                    // width and height below are the source image's own pixels.
                    mBitmapTarget = mGlide.asBitmap()
                            .load(mImage.getOriginUrl())
                            .apply(options)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                                    // Nothing here runs if the load fails, so the card, the image
                                    // and the progress view then stay as the layout left them.
                                    mCardview.setVisibility(View.VISIBLE);
                                    mImageView.setVisibility(View.VISIBLE);
                                    int width = resource.getWidth();
                                    int height = resource.getHeight();
                                    LogUtil.i(TAG, "parent: " + parentWidth + " " + parentHeight);
                                    // Both values are cast before dividing so that 1000 by 2000
                                    // gives 0.5, not the integer result 0.
                                    float ratio = (float) width / (float) height;
                                    LogUtil.i(TAG, "ratio: " + " " + width + "--- " + height + "---" + ratio);
                                    ViewGroup.LayoutParams layoutParams;
                                    // Images wider than the parent take the parent width:
                                    // parent 1080x1920 and image 2000x1000 (ratio 2) give
                                    // 1080x540. Taller ones take the parent height: image
                                    // 1000x2000 (ratio 0.5) gives 960x1920.
                                    if (ratio >= (float) parentWidth / (float) parentHeight) {
                                        LogUtil.i(TAG, "child ratio >=1 : " + (parentWidth - 10) + " " + (parentWidth * ratio - 10));
                                        // FrameLayout params are used because the PhotoView sits
                                        // inside the CardView, which is a FrameLayout; the int
                                        // cast truncates any fractional pixel.
                                        layoutParams = new FrameLayout.LayoutParams(parentWidth, (int) (parentWidth / ratio));
                                    } else {
                                        LogUtil.i(TAG, "child ratio <1 " + parentHeight * ratio + " " + (parentHeight - 10));
                                        layoutParams = new FrameLayout.LayoutParams((int) (parentHeight * ratio), parentHeight);
                                    }
                                    mImageView.setLayoutParams(layoutParams);

                                    // The card wraps the sized PhotoView, is centred in the
                                    // RelativeLayout parent and gets a 40 margin on each side, in
                                    // raw pixels rather than dp.
                                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                                    params.setMargins(40, 40, 40, 40);
                                    mCardview.setLayoutParams(params);

                                    // The bitmap served only for measuring; the PhotoView gets its
                                    // own request for the same URL, which Glide can answer from
                                    // its caches.
                                    mGlide.load(mImage.getOriginUrl()).into(mImageView);
                                    mProgressView.setVisibility(View.GONE);
                                }
                            });

                    // Removing the listener after this pass stops later layouts, including the one
                    // caused by the resize above, from starting another load;
                    // removeGlobalOnLayoutListener is the method name before API 16.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mParent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        mParent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });
    }

}
