/*
 * SQLite store for gallery images, with one favourites table and one table per album name in
 * Constants.SHEET_NAMES. Rows are matched by thumbnail URL. Inserts first look for a row with the
 * same thumbnail and return -1 instead of adding a duplicate. Reads build ImageItem lists from
 * cursor rows, and album lists are returned in reverse of table order. Query helpers catch
 * exceptions, log them and fall back to false, 0 or an empty list; the write methods have no such
 * handler.
 */
package com.belbelia.gallery.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belbelia.gallery.models.ImageItem;
import com.belbelia.gallery.utils.Constants;
import com.belbelia.gallery.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;

public class DBHelper extends SQLiteOpenHelper
{

    public static final String DB_NAME = "bts.db";
    public static final String TABLE_FAVOURITE = "tb_favourite";
    private final String TAG = getClass().getName();
    private final String KEY_CREATED = "created";
    private final String KEY_THUMBNAIL = "thumbnail";
    private final String KEY_ORIGIN = "origin";
    private final String KEY_FAVOURITE = "favourite";
    /**
     * The favourites table carries a favourite flag column; the album tables built in onCreate
     * have the same columns without it.
     */
    private final String CREATE_TABLE_FAVOURITE = "CREATE TABLE " + TABLE_FAVOURITE + "(" + KEY_CREATED + " INTEGER," + KEY_THUMBNAIL + " TEXT," + KEY_ORIGIN + " TEXT," + KEY_FAVOURITE + " INTEGER" + ")";

    protected DBHelper(Context context) {
        // Schema version 1 with an empty onUpgrade, so raising this number alone leaves existing
        // tables unchanged.
        super(context, DB_NAME, null, 1);
    }

    private boolean isFavouriteExist(ImageItem imageItem)
    {
        try{
            SQLiteDatabase db = this.getReadableDatabase();
            // Matches on thumbnail URL only, so two items with the same thumbnail count as one
            // favourite.
            Cursor c = db.query(TABLE_FAVOURITE, null, KEY_THUMBNAIL + "=?",new String[]{imageItem.getThumnailUrl()}, null, null, null, null);
            if (db.isOpen() && c != null && c.getCount() > 0) {
                c.close();
                db.close();
                return true;
            }
            c.close();

        } catch (Exception e){
            LogUtil.e(TAG, "isFavouriteExist " + e.getMessage());
        }
        return false;
    }

    private boolean isImageItemExist(String albumName, ImageItem imageItem)
    {
        try{
            SQLiteDatabase db = this.getReadableDatabase();
            // The name is quoted the same way as in onCreate, so it resolves to that album's
            // table. A name with no table makes the query throw, and the catch returns false.
            Cursor c = db.query("'" + albumName + "'", null, KEY_THUMBNAIL + "=?",new String[]{imageItem.getThumnailUrl()}, null, null, null, null);
            if (db.isOpen() && c != null && c.getCount() > 0) {
                c.close();
                return true;
            }
            c.close();

        } catch (Exception e){
            LogUtil.e(TAG, "isImageItemExist " + e.getMessage());
        }
        return false;
    }

    protected synchronized int queryFavourite(String thumbnailUrl){
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.query(TABLE_FAVOURITE, null, KEY_THUMBNAIL + "=?",new String[]{thumbnailUrl}, null, null, null, null);
            // Returns the flag of the first matching row, or 0 when the thumbnail is absent or the
            // query fails. Callers therefore cannot tell "not stored" apart from a stored 0.
            if (db.isOpen() && c != null && c.getCount() > 0 && c.moveToFirst()) {
                int favourite = c.getInt(c.getColumnIndex(KEY_FAVOURITE));
                c.close();
                return favourite;
            }
            c.close();
        } catch (Exception e){
            LogUtil.e(TAG, "isFavourite: " + e.getMessage());
        }
        return 0;
    }

    protected long updateFavourite(ImageItem imageItem){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_CREATED, imageItem.getCreated());
        values.put(KEY_THUMBNAIL, imageItem.getThumnailUrl());
        values.put(KEY_ORIGIN, imageItem.getOriginUrl());
        values.put(KEY_FAVOURITE, imageItem.getFavourite());
        // Rewrites every column of the rows whose thumbnail matches and returns how many rows
        // changed, which is 0 when the item was never inserted.
        return db.update(TABLE_FAVOURITE, values, KEY_THUMBNAIL + "=?", new String[]{imageItem.getThumnailUrl()});
    }

    protected long insertToAlbum(String sheetName, ImageItem imageItem){
        ContentValues values = new ContentValues();
        values.put(KEY_CREATED, imageItem.getCreated());
        values.put(KEY_THUMBNAIL, imageItem.getThumnailUrl());
        values.put(KEY_ORIGIN, imageItem.getOriginUrl());

        // Duplicate check by thumbnail within this album only; a repeated item returns -1, the
        // same value insert gives on failure.
        if (!isImageItemExist(sheetName, imageItem)){
            LogUtil.i(TAG, "insert to album: " + sheetName);
            return this.getWritableDatabase().insert("'"+sheetName+"'", null, values);
        } else {
            LogUtil.i(TAG, "exist in album" + sheetName);
            return -1;
        }
    }

    protected ArrayList<ImageItem> getFavouriteList() {
        ArrayList<ImageItem> imageItemList = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            // Only rows whose flag equals Constants.LIKE are returned; the flag is bound as a
            // string argument.
            Cursor cursor = db.query(TABLE_FAVOURITE, null, KEY_FAVOURITE + "=?", new String[]{String.valueOf(Constants.LIKE)}, null, null, null, null);
            if (db.isOpen() && cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        // created is declared INTEGER but is read back as a string for ImageItem.
                        String created = cursor.getString(cursor.getColumnIndex(KEY_CREATED));
                        String thumbnail = cursor.getString(cursor.getColumnIndex(KEY_THUMBNAIL));
                        String origin = cursor.getString(cursor.getColumnIndex(KEY_ORIGIN));
                        int favourite = cursor.getInt(cursor.getColumnIndex(KEY_FAVOURITE));
                        imageItemList.add(new ImageItem().setCreated(created).setThumnailUrl(thumbnail).setOriginUrl(origin).setFavourite(favourite));
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (Exception e) {
            LogUtil.e(TAG, "getFavouriteList" + e.getMessage());
        }
        return imageItemList;
    }

    protected long insertFavourite(ImageItem imageItem)
    {
        ContentValues values = new ContentValues();
        values.put(KEY_CREATED, imageItem.getCreated());
        values.put(KEY_THUMBNAIL, imageItem.getThumnailUrl());
        values.put(KEY_ORIGIN, imageItem.getOriginUrl());
        values.put(KEY_FAVOURITE, imageItem.getFavourite());
        // An item already stored keeps its old flag: the new values are dropped and -1 is
        // returned. Changing the flag goes through updateFavourite.
        if (!isFavouriteExist(imageItem)){
            return this.getWritableDatabase().insert(TABLE_FAVOURITE, null, values);
        }
        return -1;
    }

    protected synchronized ArrayList<ImageItem> getAlbumImageList(String albumName)
    {
        ArrayList<ImageItem> imageItemList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        try {
            // There is no ORDER BY, so rows arrive in whatever order SQLite returns them.
            Cursor cursor = db.rawQuery("SELECT * FROM '" + albumName + "'", null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        String created = cursor.getString(cursor.getColumnIndex(KEY_CREATED));
                        String thumbnail = cursor.getString(cursor.getColumnIndex(KEY_THUMBNAIL));
                        String origin = cursor.getString(cursor.getColumnIndex(KEY_ORIGIN));
                        imageItemList.add(new ImageItem().setCreated(created).setThumnailUrl(thumbnail).setOriginUrl(origin));
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (Exception e) {
            LogUtil.e(TAG, "getAlbumImageList " + e.getMessage());
        }
        // On a failed query the list is empty and the reverse does nothing.
        Collections.reverse(imageItemList);
        return imageItemList;
    }

    @Override public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_FAVOURITE);
        // One album table per sheet name, created only when the database file is first made; with
        // the empty onUpgrade, names added to SHEET_NAMES later get no table on existing installs.
        for (int i=0; i<Constants.SHEET_NAMES.length; i ++){
            db.execSQL("CREATE TABLE '" + Constants.SHEET_NAMES[i] + "'(" + KEY_CREATED + " INTEGER," + KEY_THUMBNAIL + " TEXT," + KEY_ORIGIN + " TEXT" + ")");
        }
    }

    @Override public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
    }

}
