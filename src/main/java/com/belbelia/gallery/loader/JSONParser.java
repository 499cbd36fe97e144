/*
 * Fetches JSON from script web apps over HTTP with OkHttp. Each method builds its URL from
 * scriptAddress() and one script path carrying SHEET_ID, then runs the call synchronously. It
 * parses the whole body as one JSON object and returns null on a network or parse failure.
 */
package com.belbelia.gallery.loader;

import android.util.Log;

import com.belbelia.gallery.utils.LogUtil;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {
    private static final String SHEET_ID = "YOUR_SHEET_ID";
    /**
     * The scripts' address; the system property "sheets.script.address" points it elsewhere.
     */
    private static final String SCRIPT_ADDRESS = "https://script.google.com/macros/s/";
    private static final String EXE_LOAD_DATA = "YOUR_LOAD_DATA_SCRIPT_ID/exec?id=" + SHEET_ID;
    private static final String EXE_GET_SHEETS_NAME = "YOUR_SHEETS_NAME_SCRIPT_ID/exec?id=" + SHEET_ID;
    public static final String TAG = "JSONParser";
    /**
     * Holds the most recent response from either method; each call overwrites it.
     */
    private static Response response;

    private static String scriptAddress() {
        // The property is read on every call, so setting it takes effect for the next request.
        return System.getProperty("sheets.script.address", SCRIPT_ADDRESS);
    }

    public static JSONObject getSheetsName() {
        JSONObject json = null;
        try {
            OkHttpClient okHttpClient = new OkHttpClient();
            Request request = new Request.Builder().url(scriptAddress() + EXE_GET_SHEETS_NAME).build();
            // execute() blocks until the reply arrives, so callers must run off the main thread,
            // as both AsyncTask callers do in doInBackground.
            response = okHttpClient.newCall(request).execute();
            json = new JSONObject(response.body().string());
        } catch (IOException | JSONException e) {
            LogUtil.i(TAG, "" + e.getLocalizedMessage());
        }

        return json;
    }

    /**
     * Loads the records of the given sheet.
     * @return the parsed response, or null on failure
     */
    public static JSONObject loadData(String sheetName) {
        JSONObject json = null;
        // The sheet name is appended as it is; "CheckUpdate" gives the load-data path followed by
        // "&sheet=CheckUpdate".
        String url = scriptAddress() + EXE_LOAD_DATA + "&sheet=" + sheetName;
        try {
            OkHttpClient okHttpClient = new OkHttpClient();
            Request request = new Request.Builder().url(url).build();
            response = okHttpClient.newCall(request).execute();
            // The body is parsed whatever the HTTP status; a body that is not a JSON object throws
            // JSONException and yields null.
            json = new JSONObject(response.body().string());
        } catch (IOException | JSONException e) {
            Log.e(TAG, "" + e.getLocalizedMessage());
        }

        return json;
    }
}
