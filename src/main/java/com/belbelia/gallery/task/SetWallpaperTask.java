/*
 * Sets a wallpaper from a content Uri off the main thread. doInBackground opens the Uri through
 * the ContentResolver and hands the stream to WallpaperManager, choosing the screens by
 * WallpaperType. onPostExecute calls the listener only when that returned true, so a failure is
 * only logged.
 */
package com.belbelia.gallery.task;

import android.app.WallpaperManager;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.belbelia.gallery.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * Applies the image at the Uri to the chosen screens in the background, then reports success on
 * the main thread.
 */
public class SetWallpaperTask extends AsyncTask<Void, Void, Boolean> {
    private final String TAG = getClass().getSimpleName();
    private WallpaperType mWallpaperType;
    private Context mContext;
    private Uri mUri;
    private SetWallpaperListener mListener;

    public enum WallpaperType {
        HOME, LOCK, HOME_AND_LOCK
    }

    public interface SetWallpaperListener {
        void OnSetWallpaperSuccess();
    }

    public SetWallpaperTask(WallpaperType wallpaperType, Context context, Uri uri, SetWallpaperListener listener) {
        mWallpaperType = wallpaperType;
        mContext = context;
        mUri = uri;
        mListener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(mContext);
        try {
            InputStream in = mContext.getContentResolver().openInputStream(mUri);
            // Before Android N, setStream takes no screen flags, so the chosen type has no effect
            // there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                wallpaperManager.setStream(in);
            } else if (mWallpaperType == WallpaperType.HOME) {
                // A null crop hint uses the whole image, and true allows the wallpaper to be
                // included in backups.
                wallpaperManager.setStream(in, null, true, WallpaperManager.FLAG_SYSTEM);
            } else if (mWallpaperType == WallpaperType.LOCK) {
                wallpaperManager.setStream(in, null, true, WallpaperManager.FLAG_LOCK);
            } else {
                // Any other value, a null type included, sets both the home and the lock screen.
                wallpaperManager.setStream(in, null, true, WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK);
            }
            in.close();
            return true;
        } catch (IOException e) {
            LogUtil.e(TAG, "set wallpaper: " + e.getMessage());
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // The listener is called only on success, so it must be non-null whenever setting can
        // succeed.
        if (success) {
            mListener.OnSetWallpaperSuccess();
        }
    }
}
