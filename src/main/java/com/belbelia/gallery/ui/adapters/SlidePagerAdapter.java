/*
 * Gives a ViewPager one new ViewImagePagerFragment per position, built from the image at that
 * index. As a FragmentStatePagerAdapter, it keeps fragments only for nearby pages.
 */
package com.belbelia.gallery.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.belbelia.gallery.models.ImageItem;
import com.belbelia.gallery.ui.fragments.ViewImagePagerFragment;

import java.util.ArrayList;

/**
 * One ViewImagePagerFragment page per image of the album.
 */
public class SlidePagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<ImageItem> mImages;

    public SlidePagerAdapter(FragmentManager fm, ArrayList<ImageItem> images) {
        super(fm);
        // The list is held as given, so a later change to it needs notifyDataSetChanged before
        // getCount can be trusted.
        mImages = images;
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public Fragment getItem(int position) {
        return new ViewImagePagerFragment(mImages.get(position));
    }
}
