/*
 * Shows an album's images in a full-screen pager and offers back, like, save, share,
 * set-as-wallpaper and edit actions on the image now on screen. onCreate reads the album and start
 * position from the launching intent, binds the views and wires the action bar. Each page change
 * replaces mImage and rewires the bar, so the actions read mImage when tapped and act on the
 * visible image. Save, share, wallpaper and edit first download the original image through Glide
 * to a file. Wallpaper goes through a crop screen whose result returns in onActivityResult. Saving
 * needs the write-storage permission, which EasyPermissions requests before saveImage runs.
 */
package com.belbelia.gallery.ui.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belbelia.gallery.R;
import com.belbelia.gallery.ads.AdsManager;
import com.belbelia.gallery.ads.InterstitialAdListener;
import com.belbelia.gallery.database.DBProxy;
import com.belbelia.gallery.models.Album;
import com.belbelia.gallery.models.ImageItem;
import com.belbelia.gallery.observables.FavouriteObservable;
import com.belbelia.gallery.task.SetWallpaperTask;
import com.belbelia.gallery.ui.adapters.SlidePagerAdapter;
import com.belbelia.gallery.utils.Constants;
import com.belbelia.gallery.utils.DisplayResolutionUtil;
import com.belbelia.gallery.utils.FileUtil;
import com.belbelia.gallery.utils.LogUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.burhanrashid52.imageeditor.EditImageActivity;
import com.google.android.gms.ads.AdListener;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.model.AspectRatio;

import java.io.File;
import java.io.IOException;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class ViewImageActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Holds the runtime simple class name, used as the tag for every log call in this class.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * Request code passed to EasyPermissions when asking for storage access; the permission
     * callbacks here don't compare against it.
     */
    private final int RC_WRITE_EXTERNAL_STORAGE_PERM = 123;

    private ViewPager mSlidePager;
    private ImageView mBtnLike, mBtnSave, mBtnShare, mBtnEdit, mBtnBack, mBtnWallpaper;
    private Album mAlbum;
    private ImageItem mImage;
    private ProgressDialog mProgressDialog;
    private Context mContext;
    private LinearLayout mWallpaperBottomSheet, mHomeScreen, mLockScreen, mHomeAndLock;
    /**
     * Set from each successful crop result and read later by the three bottom-sheet buttons, so
     * they always apply the most recent crop.
     */
    private Uri mCropWallpaperUri;

    public ViewImageActivity() {
    }

    /**
     * Adds one aspect-ratio preset at index 0 of the crop screen, labelled with the display size:
     * on a 1080x1920 display the label ends in "1080:1920" but the ratio passed is 980:1820,
     * because 100 is taken from each side.
     */
    private UCrop advancedConfig(@NonNull UCrop uCrop) {
        UCrop.Options options = new UCrop.Options();
        int width = DisplayResolutionUtil.getWidth(mContext);
        int height = DisplayResolutionUtil.getHeight(mContext);
        options.setAspectRatioOptions(0,
                new AspectRatio(getResources().getString(R.string.device_resolution) + " " + width + ":" + height,
                        width - 100,
                        height - 100));

        return uCrop.withOptions(options);
    }

    /**
     * Shows the cropper's own error message as a long toast, or a short fallback text when the
     * result carries no error.
     */
    private void handleCropError(@NonNull Intent result) {
        final Throwable cropError = UCrop.getError(result);
        String text;
        // This starting value is overwritten in both branches below.
        int toast = Toast.LENGTH_LONG;

        if (cropError != null) {
            text = cropError.getMessage();
            toast = Toast.LENGTH_LONG;
        } else {
            text = "unpected";
            toast = Toast.LENGTH_SHORT;
        }

        Toast.makeText(ViewImageActivity.this, text, toast).show();
    }

    /**
     * Saves at once if write access is already held; otherwise the system result comes back
     * through onRequestPermissionsResult, which EasyPermissions turns into onPermissionsGranted or
     * onPermissionsDenied.
     */
    private void requirePermissionsToSaveImage() {
        String perms[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(ViewImageActivity.this, perms)) {
            LogUtil.i(TAG, "has permission");
            saveImage();
        } else {
            LogUtil.i(TAG, "request permisison");
            EasyPermissions.requestPermissions(ViewImageActivity.this,
                    getString(R.string.rationale_storage),
                    RC_WRITE_EXTERNAL_STORAGE_PERM,
                    perms);
        }
    }

    /**
     * Downloads the original image and copies it to external storage. The loading dialog stays
     * until the copy ends or the download fails; the success toast appears only after a copy, once
     * the interstitial ad closes.
     */
    private void saveImage() {
        showLoading(getString(R.string.saving));
        // The background method only posts work back to the main thread, so the Glide request is
        // started on the UI thread and Glide itself does the download asynchronously.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(mContext)
                                .downloadOnly()
                                .load(mImage.getOriginUrl())
                                .into(new SimpleTarget<File>() {
                                    @Override
                                    public void onResourceReady(File file, Transition<? super File> transition) {
                                        try {
                                            // Copies the downloaded file to external storage and
                                            // returns the new path; an IOException skips the
                                            // broadcast and ad and shows its message instead.
                                            String path = FileUtil.getInstance(mContext).saveImageToExternal(file);

                                            // Asks the media scanner to index the new file so it
                                            // appears in gallery apps.
                                            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
                                            hideLoading();
                                            // The loading dialog is already gone here, but the
                                            // success toast waits until the interstitial closes.
                                            AdsManager.getInstance(mContext).showInterstitialAd(AdsManager.intersAds, new InterstitialAdListener() {
                                                @Override
                                                public void onAdClosed() {
                                                    Toast.makeText(mContext, getResources().getString(R.string.save_success), Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        } catch (IOException e) {
                                            hideLoading();
                                            e.printStackTrace();
                                            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
                                        }
                                    }

                                    @Override
                                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                        hideLoading();
                                    }
                                });
                    }
                });
                return null;
            }
        }.execute();
    }

    /**
     * Shows a non-cancelable dialog and runs SetWallpaperTask on the given URI; in this listener
     * only the success callback is overridden, and it is the only place here that dismisses this
     * dialog.
     */
    private void setWallpaper(SetWallpaperTask.WallpaperType wallpaperType, Uri uri) {
        showLoading(getString(R.string.waiting));
        SetWallpaperTask setWallpaperTask = new SetWallpaperTask(wallpaperType, mContext, uri, new SetWallpaperTask.SetWallpaperListener() {
            @Override
            public void OnSetWallpaperSuccess() {
                Toast.makeText(mContext, getResources().getString(R.string.set_wallpaper_success), Toast.LENGTH_LONG).show();
                hideLoading();
                // The interstitial follows the success toast; closing it does nothing further.
                AdsManager.getInstance(getApplicationContext()).showInterstitialAd(AdsManager.intersAds, new InterstitialAdListener() {
                    @Override
                    public void onAdClosed() {
                    }
                });
            }
        });
        setWallpaperTask.execute();
    }

    /**
     * Each of the three sheet options hides the sheet and then applies the stored crop URI to its
     * target screen.
     */
    private void setupBottomSheet() {
        mHomeScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mWallpaperBottomSheet.setVisibility(View.GONE);
                setWallpaper(SetWallpaperTask.WallpaperType.HOME, mCropWallpaperUri);
            }
        });

        mLockScreen.setOnClickListener(new View.OnClickListener() {
            // The lock-screen options are marked for API 24; onActivityResult shows this sheet
            // only on API 24 and above.
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void onClick(View v) {
                mWallpaperBottomSheet.setVisibility(View.GONE);
                setWallpaper(SetWallpaperTask.WallpaperType.LOCK, mCropWallpaperUri);
            }
        });

        mHomeAndLock.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void onClick(View v) {
                mWallpaperBottomSheet.setVisibility(View.GONE);
                setWallpaper(SetWallpaperTask.WallpaperType.HOME_AND_LOCK, mCropWallpaperUri);
            }
        });
    }

    /**
     * The crop output goes to a fixed file name in the app's internal files directory, so each
     * crop overwrites the last; UCrop returns the result to onActivityResult with REQUEST_CROP.
     */
    private void startCrop(@NonNull Uri uri) {
        String destinationFileName = Constants.BG_TEMP + ".jpg";
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(mContext.getFilesDir(), destinationFileName)));
        uCrop = advancedConfig(uCrop);
        uCrop.start(ViewImageActivity.this);
    }

    /**
     * mProgressDialog is created in bindView, so this must not run before it; the dialog can't be
     * cancelled by the user, so only hideLoading removes it.
     */
    protected void showLoading(@NonNull String message) {
        LogUtil.i(TAG, "showLoading");
        mProgressDialog.setMessage(message);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * The null check lets this run safely before bindView has created the dialog.
     */
    protected void hideLoading() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Must be called after setContentView, since every lookup reads the inflated layout.
     */
    public void bindView() {
        mSlidePager = findViewById(R.id.pager);
        mBtnBack = findViewById(R.id.btn_back);
        mBtnLike = findViewById(R.id.btn_like);
        mBtnWallpaper = findViewById(R.id.btn_wallpaper);
        mBtnShare = findViewById(R.id.btn_share);
        mBtnSave = findViewById(R.id.btn_save);
        mBtnEdit = findViewById(R.id.btn_edit);
        mWallpaperBottomSheet = findViewById(R.id.wallpaper_bottom_sheet);
        mHomeScreen = findViewById(R.id.wallpaper_home_screen);
        mLockScreen = findViewById(R.id.wallpaper_lock_screen);
        mHomeAndLock = findViewById(R.id.wallpaper_lock_and_home_screen);
        mProgressDialog = new ProgressDialog(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful crop results are handled; other request codes are left to the base
        // class.
        if ((resultCode == Activity.RESULT_OK) && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(data);
            mCropWallpaperUri = resultUri;

            // Below API 24 there is no separate lock-screen option, so the crop is applied
            // straight to the home screen without showing the sheet.
            if (Build.VERSION.SDK_INT < 24) {
                setWallpaper(SetWallpaperTask.WallpaperType.HOME, resultUri);
            } else {
                mWallpaperBottomSheet.setVisibility(View.VISIBLE);
            }
        }

        // The crop error check doesn't look at the request code, so any result with UCrop's error
        // code is reported as a crop error.
        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);

        // The activity itself serves as the context for Glide, toasts, the database, ads and
        // FileProvider throughout.
        mContext = this;
        bindView();

        AdsManager.getInstance(mContext).showBannerAd(findViewById(R.id.ad_banner_1), new AdListener() {
        });

        Intent intent = getIntent();
        // The album extra must be present, and the position, which defaults to 0, must be within
        // its image list, or get throws.
        mAlbum = intent.getParcelableExtra(Constants.EXTRA_ALBUM);
        int position = intent.getIntExtra(Constants.EXTRA_IMAGE_POS, 0);
        mImage = mAlbum.getImages().get(position);
        setupFeatureBar();
        setupBottomSheet();
        // The pager holds every album image and starts on the same position as mImage, so the bar
        // and the visible page agree.
        mSlidePager.setAdapter(new SlidePagerAdapter(getSupportFragmentManager(), mAlbum.getImages()));
        mSlidePager.setCurrentItem(position);
        mSlidePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps mImage in step with the visible page and rebuilds the bar so the like icon
                // reflects the new image.
                mImage = mAlbum.getImages().get(position);
                setupFeatureBar();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        LogUtil.i(TAG, "permision denied");
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        LogUtil.i(TAG, "permision granted");
        // Grant leads straight to saving, whatever the request code.
        saveImage();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, ViewImageActivity.this);
    }

    /**
     * Runs on create and on every page change, replacing all listeners and resetting the like icon
     * each time.
     */
    public void setupFeatureBar() {
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mBtnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading(getString(R.string.processing));
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Glide.with(mContext)
                                        .downloadOnly()
                                        .load(mImage.getOriginUrl())
                                        .into(new SimpleTarget<File>() {
                                            @Override
                                            public void onResourceReady(File file, Transition<? super File> transition) {
                                                try {
                                                    // Copies the download to a temp path, then wraps it
                                                    // in a content URI with a read grant so the
                                                    // receiving app can open it; FileProvider throws
                                                    // IllegalArgumentException if this authority or path
                                                    // isn't configured for it.
                                                    String path = FileUtil.getInstance(mContext).copyTempImage(file);
                                                    Intent shareIntent = new Intent();
                                                    shareIntent.setAction(Intent.ACTION_SEND);
                                                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                                    Uri imageUri = FileProvider.getUriForFile(mContext,
                                                            "com.belbelia.bts.wallpaper",
                                                            new File(path));
                                                    shareIntent.setType("image/*");
                                                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                                    // The chooser has an empty title; the dialog is
                                                    // dismissed only after the chooser starts.
                                                    mContext.startActivity(Intent.createChooser(shareIntent, ""));
                                                    hideLoading();
                                                } catch (IOException e) {
                                                    hideLoading();
                                                    e.printStackTrace();
                                                    Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
                                                }
                                            }

                                            @Override
                                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                                hideLoading();
                                            }
                                        });
                            }
                        });
                        return null;
                    }
                }.execute();
            }
        });

        mBtnWallpaper.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("RestrictedApi")
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // Unlike save and share, no loading dialog is shown, and a failed download gives
                // no feedback because onLoadFailed isn't overridden.
                Glide.with(mContext)
                        .downloadOnly()
                        .load(mImage.getOriginUrl())
                        .into(new SimpleTarget<File>() {
                            @Override
                            public void onResourceReady(File file, Transition<? super File> transition) {
                                try {
                                    String path = FileUtil.getInstance(mContext).copyTempImage(file);
                                    AdsManager.getInstance(mContext).showInterstitialAd(AdsManager.intersAds, new InterstitialAdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            // Cropping starts only after the interstitial closes,
                                            // reading the temp copy through a file URI.
                                            startCrop(Uri.parse("file://" + path));
                                        }
                                    });
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
            }
        });

        // Favourite state is looked up by thumbnail URL, so the icon shows the stored state, not a
        // field on mImage.
        if (DBProxy.getInstance(mContext).isFavourite(mImage.getThumnailUrl()) == Constants.LIKE) {
            mBtnLike.setImageResource(R.drawable.ic_likesolid);
        } else {
            mBtnLike.setImageResource(R.drawable.ic_like);
        }
        mBtnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle rereads the stored state, flips it on the image, writes it back and
                // notifies observers so other screens can refresh their favourites.
                if (DBProxy.getInstance(mContext).isFavourite(mImage.getThumnailUrl()) == Constants.LIKE) {
                    mBtnLike.setImageResource(R.drawable.ic_like);
                    mImage.setFavourite(Constants.UNLIKE);
                } else {
                    mBtnLike.setImageResource(R.drawable.ic_likesolid);
                    mImage.setFavourite(Constants.LIKE);
                }
                DBProxy.getInstance(mContext).updateFavourite(mImage);
                FavouriteObservable.getInstance().notifyFavourite();
            }
        });

        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving always goes through the permission check first.
                requirePermissionsToSaveImage();
            }
        });

        mBtnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit copies the download to a temp file, then opens the image editor with that
                // path once the interstitial closes.
                Glide.with(mContext)
                        .downloadOnly()
                        .load(mImage.getOriginUrl())
                        .into(new SimpleTarget<File>() {
                            @Override
                            public void onResourceReady(File file, Transition<? super File> transition) {
                                try {
                                    String path = FileUtil.getInstance(mContext).copyTempImage(file);
                                    AdsManager.getInstance(mContext).showInterstitialAd(AdsManager.intersAds, new InterstitialAdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            LogUtil.d(TAG, "onAdClosed");
                                            Intent intent = new Intent(mContext, EditImageActivity.class);
                                            intent.putExtra(Constants.EXTRA_IMAGE_EDIT_PATH, path);
                                            startActivity(intent);
                                        }
                                    });
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
            }
        });
    }
}
