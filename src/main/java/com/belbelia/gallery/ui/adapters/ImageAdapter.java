/*
 * Binds a list of ImageItem thumbnails into RecyclerView cells, loading each one with Glide and
 * showing a "NEW" badge on recent items. The adapter keeps the list it was given and changes it in
 * place through addImages and clearImages, so the owner pages data in by appending. Each
 * ViewHolder shows its preload view until Glide delivers the thumbnail. A tap passes the item and
 * its position to OnItemEventListener and then requests an interstitial ad.
 */
package com.belbelia.gallery.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbelia.gallery.R;
import com.belbelia.gallery.ads.AdsManager;
import com.belbelia.gallery.ads.InterstitialAdListener;
import com.belbelia.gallery.models.ImageItem;
import com.belbelia.gallery.utils.LogUtil;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {
    private final String TAG = getClass().getSimpleName();
    private Context mContext;
    private RequestManager mGlide;
    /**
     * This is the list passed to the constructor, held as the same reference; addImages and
     * clearImages change it in place.
     */
    private ArrayList<ImageItem> mImages;
    private OnItemEventListener mListener;

    public ImageAdapter(Context context, RequestManager glide, ArrayList<ImageItem> images, OnItemEventListener listener) {
        this.mContext = context;
        this.mGlide = glide;
        this.mImages = images;
        this.mListener = listener;
    }

    /**
     * New items go after the existing ones, so earlier positions stay the same; positions reported
     * on click are indexes into this growing list.
     */
    public void addImages(ArrayList<ImageItem> images) {
        this.mImages.addAll(images);
        notifyDataSetChanged();
    }

    public void clearImages() {
        this.mImages.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mImages.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ImageItem item = mImages.get(position);
        holder.bind(item);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        // Clears any Glide request on this view so that a reused holder does not show, or later
        // receive, the previous item's thumbnail.
        if (holder.image !=null){
            mGlide.clear(holder.image);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView image, imgPreload;
        private TextView tvNewLabel;

        public ViewHolder(final View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            imgPreload = itemView.findViewById(R.id.img_preload);
            tvNewLabel = itemView.findViewById(R.id.tv_new_label);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final int position = getAdapterPosition();
                    // getAdapterPosition returns NO_POSITION (-1) while an item is being removed
                    // or before a new layout, so the range check must pass before the list is
                    // read.
                    if (position >= 0 && position < mImages.size()) {
                        // The listener runs first and only then is the interstitial requested; the
                        // close callback is empty, so the item action does not depend on the ad.
                        mListener.OnItemClick(mImages.get(position), position);
                        //Show ads
                        AdsManager.getInstance(mContext).showInterstitialAd(AdsManager.intersAds, new InterstitialAdListener() {
                            @Override
                            public void onAdClosed() {

                            }
                        });
                    }
                }
            });
        }

        public void bind(ImageItem item) {
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
            // Holders are reused, so the preload view is shown again on every bind; only
            // onResourceReady hides it.
            imgPreload.setVisibility(View.VISIBLE);
            // handle display "NEW" label
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            Date date_now = new Date();
            // The cutoff is exactly four days before now. Created dates parse to midnight, so an
            // item dated three days ago gets the badge. One dated four days ago does not, because
            // after() is strict.
            Date date_mark = new Date(date_now.getTime() - 4L * 24 * 60 * 60 * 1000);
            Date item_created = null;
            try {
                item_created = formatter.parse(item.getCreated());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (item_created != null) {
                LogUtil.i(TAG, "item_created: " + formatter.format(item_created) + " " + formatter.format(date_mark));
            }
            // An unparseable date leaves item_created null and hides the badge, the same as an old
            // date; setting GONE also clears a badge left by this holder's previous item.
            if (item_created != null && item_created.after(date_mark)) {
                LogUtil.i(TAG, "check_label_new");
                tvNewLabel.setVisibility(View.VISIBLE);
            } else {
                LogUtil.i(TAG, "check_label_no_new");
                tvNewLabel.setVisibility(View.GONE);
            }

            long startTime = SystemClock.elapsedRealtime();

            mGlide.load(item.getThumnailUrl()).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning false lets Glide carry on with its own failure handling, and the
                    // preload view stays visible.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    imgPreload.setVisibility(View.GONE);
                    image.setVisibility(View.VISIBLE);

                    long endTime = SystemClock.elapsedRealtime();
                    long load_time = endTime - startTime;
                    LogUtil.d(TAG, "load_time: " + load_time);

                    // Returning false means Glide still puts the drawable into image after the two
                    // views are swapped.
                    return false;
                }
            }).apply(options).into(image);
        }
    }

    public interface OnItemEventListener {
        void OnItemClick(ImageItem image, int position);
    }
}
