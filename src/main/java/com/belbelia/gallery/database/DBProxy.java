/*
 * Process-wide singleton that passes each call unchanged to one DBHelper, whose constructor and
 * query methods are protected, so other packages go through this class. getInstance is
 * synchronized, so concurrent first calls still build a single instance. The first context passed
 * is the one the helper keeps.
 */
package com.belbelia.gallery.database;

import android.content.Context;

import com.belbelia.gallery.models.ImageItem;

import java.util.ArrayList;

public class DBProxy
{
    private static DBProxy instance;
    private DBHelper dbHelper;

    private DBProxy(Context context) {
        dbHelper = new DBHelper(context);
    }

    public static synchronized DBProxy getInstance(Context context) {
        if (instance == null) {
            instance = new DBProxy(context);
        }
        return instance;
    }

    public ArrayList<ImageItem> getAlbumImageList(String albumName) {
        return dbHelper.getAlbumImageList(albumName);
    }

    public ArrayList<ImageItem> getFavouriteList() {
        return dbHelper.getFavouriteList();
    }

    public long insertFavourite(ImageItem imageItem) {
        return dbHelper.insertFavourite(imageItem);
    }

    public long insertToAlbum(String albumName, ImageItem imageItem){
        return dbHelper.insertToAlbum(albumName, imageItem);
    }

    /**
     * Returns the stored favourite value, or 0 when the thumbnail is absent.
     */
    public int isFavourite(String thumbnail){
        return dbHelper.queryFavourite(thumbnail);
    }

    public long updateFavourite(ImageItem imageItem)
    {
        return dbHelper.updateFavourite(imageItem);
    }

}
