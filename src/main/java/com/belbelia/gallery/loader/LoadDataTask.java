/*
 * Downloads one sheet's image records on a background thread, stores them through DBProxy, then
 * tells a listener it has finished. Each record's "origin" and "thumbnail" file ids become
 * download URLs. The record becomes an ImageItem marked Constants.UNLIKE, which is passed to
 * insertFavourite and to insertToAlbum under the sheet name. The listener gets no data, only the
 * completion call on the main thread, and that call also comes when the load fails.
 */
package com.belbelia.gallery.loader;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.belbelia.gallery.database.DBProxy;
import com.belbelia.gallery.models.ImageItem;
import com.belbelia.gallery.utils.Constants;
import com.belbelia.gallery.utils.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadDataTask extends AsyncTask<Void, Void, Void> {
    private final String TAG = getClass().getSimpleName();
    /**
     * Used only to reach DBProxy.getInstance from the background thread.
     */
    private Context mContext;
    private OnLoadDataCompletedListener mListener;
    private String mSheetName;

    public interface OnLoadDataCompletedListener {
        void OnLoadDataCompleted();
    }

    public LoadDataTask(Context context, String sheetName, OnLoadDataCompletedListener listener) {
        mContext = context;
        mListener = listener;
        mSheetName = sheetName;
    }

    /**
     * Returns the items built before any failure, or an empty list when the response is null,
     * empty, or has no records.
     */
    private ArrayList<ImageItem> loadData(String sheetName) {
        LogUtil.i(TAG, "start load " + sheetName);
        ArrayList<ImageItem> listImage = new ArrayList<>();
        JSONObject json = JSONParser.loadData(sheetName);

        if (json != null) {
            try {
                if (json.length() > 0) {
                    // A JSONException on any record stops the loop, so earlier records stay stored
                    // and later ones are skipped.
                    JSONArray array = json.getJSONArray("records");
                    final int length = array.length();

                    if (length > 0) {
                        for (int i = 0; i < length; i++) {
                            JSONObject obj = array.getJSONObject(i);
                            String originId = obj.getString("origin");
                            // The file id goes in as the id parameter of a Google Docs download
                            // URL; thumbnails use the same form.
                            String originUrl = "https://docs.google.com/uc?export=download&confirm=no_antivirus&id=" + originId;
                            String thumbId = obj.getString("thumbnail");
                            String thumbUrl = "https://docs.google.com/uc?export=download&confirm=no_antivirus&id=" + thumbId;
                            String created = obj.getString("createdat");
                            ImageItem item = new ImageItem()
                                    .setOriginUrl(originUrl)
                                    .setThumnailUrl(thumbUrl)
                                    .setCreated(created)
                                    .setFavourite(Constants.UNLIKE);
                            listImage.add(item);
                            LogUtil.i(TAG, "insertToAlbum");
                            // Each item goes to insertFavourite before insertToAlbum, once per
                            // record, with no check for repeats in this loop.
                            DBProxy.getInstance(mContext).insertFavourite(item);
                            DBProxy.getInstance(mContext).insertToAlbum(sheetName, item);
                        }
                    }
                }
            } catch (JSONException e) {
                LogUtil.i(TAG, "" + e.getLocalizedMessage());
            }

        }
        LogUtil.i(TAG, "stop load " + sheetName);
        return listImage;
    }

    @Nullable
    @Override
    protected Void doInBackground(Void... voids) {
        return loadSheetInBackground(voids);
    }

    @Nullable
    protected Void loadSheetInBackground(Void... voids) {
        loadData(mSheetName);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        deliverCompletion(aVoid);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Runs on the main thread after doInBackground, whatever loadData found.
     */
    protected void deliverCompletion(Void aVoid) {
        super.onPostExecute(aVoid);
        mListener.OnLoadDataCompleted();
    }
}
