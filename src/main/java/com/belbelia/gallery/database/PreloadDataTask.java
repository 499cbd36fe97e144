/*
 * Seeds the database from a spreadsheet bundled in the app's assets. The asset is first copied to
 * the cache directory because the jxl Workbook reader opens a File. Each sheet row becomes an
 * ImageItem, written to the album table named after the sheet and to the favourites table, and the
 * copy is then deleted. When the task ends, the listener is called on the main thread whether or
 * not the import succeeded.
 */
package com.belbelia.gallery.database;

import android.content.Context;
import android.os.AsyncTask;

import com.belbelia.gallery.models.ImageItem;
import com.belbelia.gallery.utils.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jxl.Sheet;
import jxl.Workbook;

public class PreloadDataTask extends AsyncTask<Void, Void, Void>
{
    final String tag = getClass().getSimpleName();
    private LoadDBSuccessListener mListener;
    private Context mContext;

    public PreloadDataTask(Context context, LoadDBSuccessListener listener){
        mListener = listener;
        mContext = context;
    }

    private File copyAssetToCache(){
        File outFile = new File(mContext.getCacheDir(), "BTS.xls");
        try {
            InputStream inputStream = mContext.getAssets().open("BTS.xls");
            OutputStream outputStream = new FileOutputStream(outFile);

            try {
                byte[] buf = new byte[4096];
                int len;
                while ((len = inputStream.read(buf)) != -1) {
                    outputStream.write(buf, 0, len);
                }
                outputStream.flush();
                return outFile;

            } finally {
                outputStream.close();
                inputStream.close();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On an I/O error the missing or partial file is still returned; the workbook read then
        // fails and the error is logged.
        return outFile;
    }

    // Background work: reads every sheet of the bundled workbook into the database
    @Override protected Void doInBackground(Void... voids) {
        File f = copyAssetToCache();
        try {
            Workbook workbook = Workbook.getWorkbook(f);
            int sheetTotal = workbook.getNumberOfSheets();
            LogUtil.i(tag, "num of sheets: " + sheetTotal);
            for (int i = 0; i<sheetTotal; i ++){
                Sheet sheet = workbook.getSheet(i);
                int rowTotal = sheet.getRows();
                LogUtil.i(tag, sheet.getName() + " getRows: " + rowTotal);
                // The loop starts at row 1, so the first row of each sheet is never imported.
                // Columns 0, 1 and 2 hold the original file id, the thumbnail file id and the
                // created value.
                for (int j = 1; j<rowTotal; j ++){
                    ImageItem imageItem = new ImageItem();
                    // Each id is appended to a fixed download URL prefix to form the full URL.
                    imageItem.setOriginUrl("https://docs.google.com/uc?export=download&confirm=no_antivirus&id=" + sheet.getCell(0, j).getContents());
                    imageItem.setThumnailUrl("https://docs.google.com/uc?export=download&confirm=no_antivirus&id=" + sheet.getCell(1, j).getContents());
                    imageItem.setCreated(sheet.getCell(2,j).getContents());
                    DBProxy.getInstance(mContext).insertToAlbum(sheet.getName(), imageItem);
                    // Also stored as a favourites row with ImageItem's default flag; since both
                    // inserts check the thumbnail, a second run adds no duplicate rows.
                    DBProxy.getInstance(mContext).insertFavourite(imageItem);
                }
            }
        } catch (Exception e) {
            // Any failure stops the import at that point, and rows already written stay.
            LogUtil.e(tag, e.getMessage());
            e.getMessage();
        }
        // Deletion of the cache copy is attempted even after a failure.
        f.delete();
        return null;
    }

    // Called with the result once the background work has finished
    @Override protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        mListener.OnLoadSucessful();
    }

    public interface LoadDBSuccessListener{
        void OnLoadSucessful();
    }
}
