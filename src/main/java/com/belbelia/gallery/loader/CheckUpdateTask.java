/*
 * Fetches the "CheckUpdate" sheet on a background thread and hands the version it finds to a
 * listener on the main thread. doInBackground delegates to fetchVersion, and onPostExecute passes
 * that result through deliverResult to OnCheckUpdateSuccess.
 */
package com.belbelia.gallery.loader;

import android.os.AsyncTask;

import com.belbelia.gallery.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdateTask extends AsyncTask<Void, Void, Integer> {
    final String TAG = getClass().getSimpleName();
    private OnCheckUpdateListener mListener;


    /**
     * Called once per run, on the main thread, with -1 when no version could be read.
     */
    public interface OnCheckUpdateListener {
        void OnCheckUpdateSuccess(int version);
    }

    public CheckUpdateTask(OnCheckUpdateListener listener) {
        mListener = listener;
    }

    protected Integer fetchVersion(Void... voids) {
        // Stays -1 when the load returns null, the object is empty, "records" is empty, or parsing
        // fails before any version is read; records with versions 3 then 5 give 5.
        int version = -1;
        JSONObject json = JSONParser.loadData("CheckUpdate");

        if (json != null) {
            try {
                if (json.length() > 0) {
                    // A missing "records" key or a non-int "version" throws JSONException and ends
                    // the loop, keeping whatever version was read before.
                    JSONArray array = json.getJSONArray("records");
                    final int length = array.length();

                    if (length > 0) {
                        // the last record's version wins
                        for (int i = 0; i < length; i++) {
                            JSONObject obj = array.getJSONObject(i);
                            version = obj.getInt("version");
                        }
                    }
                }
            } catch (JSONException e) {
                LogUtil.i(TAG, "" + e.getLocalizedMessage());
            }
        }

        return version;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        return fetchVersion(voids);
    }

    @Override
    protected void onPostExecute(Integer integer) {
        deliverResult(integer);
    }

    protected void deliverResult(Integer integer) {
        super.onPostExecute(integer);
        mListener.OnCheckUpdateSuccess(integer);
    }
}
