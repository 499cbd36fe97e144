/*
 * Carries an album's list of ImageItems between components as a Parcelable. writeToParcel writes
 * the list as a typed list, and CREATOR rebuilds it through the Parcel constructor using
 * ImageItem.CREATOR.
 */
package com.belbelia.gallery.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Album implements Parcelable {
    private ArrayList<ImageItem> images = new ArrayList<>();

    public Album() {
    }

    public ArrayList<ImageItem> getImages() {
        return images;
    }

    /**
     * Keeps the given list itself rather than a copy and returns this, so the call can be chained
     * after new Album().
     */
    public Album setImages(ArrayList<ImageItem> images) {
        this.images = images;
        return this;
    }

    /**
     * Reads exactly what writeToParcel wrote; a field added to one side must be added to the other
     * in the same position.
     */
    protected Album(Parcel in) {
        images = in.createTypedArrayList(ImageItem.CREATOR);
    }

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(images);
    }
}
