/*
 * Copies image files byte for byte, either into one fixed temp file in the app's internal files
 * directory or into a time-named file under the external save folder. Both helpers go through
 * copy, which returns the destination's absolute path. One lazily created instance holds the
 * Context from the first getInstance call.
 */
package com.belbelia.gallery.utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class FileUtil {

    private final String TAG = getClass().getSimpleName();
    private static FileUtil instance;
    private Context mContext;
    private FileUtil(Context context){
        mContext = context;
    }

    /**
     * Not synchronized, and any Context passed after the first call is ignored for the instance's
     * lifetime.
     */
    public static FileUtil getInstance(Context context){
        if(instance == null){
            instance = new FileUtil(context);
        }
        return instance;
    }

    /**
     * The nested finally blocks close the output and then the input even when a read or write
     * throws. If the output cannot be opened, the input is still closed.
     */
    public String copy(File src, File dst) throws IOException {
        LogUtil.i(TAG, mContext.getFilesDir().toString());
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, which ends the loop; only the len bytes
                // actually read are written, so a short last chunk is not padded.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return dst.getAbsolutePath();
    }

    /**
     * Always targets the same name in the files directory, so each call overwrites the previous
     * temp copy.
     */
    public String copyTempImage(File src) throws IOException{
        return copy(src, new File(mContext.getFilesDir(), Constants.BG_TEMP + ".jpg"));
    }

    public boolean isImageExist(String imagePath){
        File checkImage = new File(imagePath);
        if(checkImage.exists()){
            return true;
        }
        return false;
    }

    public String saveImageToExternal(File src) throws IOException{
        File file = new File(Constants.SAVE_DIR);
        if(!file.exists()){
            file.mkdirs();
        }
        // Names have second precision, so two saves within one second map to the same path and the
        // later copy replaces the earlier.
        String fileName = DateFormat.format("yyyy_MM_dd_HH_mm_ss", new Date()).toString();
        fileName += ".jpg";
        String saveFile = Constants.SAVE_DIR + fileName;
        LogUtil.i(TAG, "start save image" + src.getAbsolutePath() + " " + saveFile);
        copy(src, new File(saveFile));
        return saveFile;
    }



}
