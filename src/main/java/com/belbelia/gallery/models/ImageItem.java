/*
 * Holds one gallery image: its creation text, its thumbnail and original URLs, and a favourite
 * flag. Setters return the item, so the loader can build it in one chain. Parcelable lets it
 * travel between Android components in Intents or Bundles.
 */
package com.belbelia.gallery.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageItem implements Parcelable {
    private String created;
    private String thumnailUrl;
    private String originUrl;
    /**
     * Holds a Constants value such as Constants.UNLIKE, which the loader sets on new items.
     */
    private int favourite;

    public ImageItem() {
    }

    public String getCreated() {
        return created;
    }

    public String getThumnailUrl() {
        return thumnailUrl;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public int getFavourite() {
        return favourite;
    }

    public ImageItem setCreated(String created) {
        this.created = created;
        return this;
    }

    public ImageItem setThumnailUrl(String thumnailUrl) {
        this.thumnailUrl = thumnailUrl;
        return this;
    }

    public ImageItem setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
        return this;
    }

    public ImageItem setFavourite(int favourite) {
        this.favourite = favourite;
        return this;
    }

    /**
     * Reads fields in the same order writeToParcel writes them; changing one order without the
     * other shifts every later field.
     */
    protected ImageItem(Parcel in) {
        created = in.readString();
        thumnailUrl = in.readString();
        originUrl = in.readString();
        favourite = in.readInt();
    }

    /**
     * Android needs this static CREATOR field to rebuild items and arrays from a Parcel.
     */
    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because the item holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(created);
        parcel.writeString(thumnailUrl);
        parcel.writeString(originUrl);
        parcel.writeInt(favourite);
    }
}
