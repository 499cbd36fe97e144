/*
 * Supplies a ViewPager with one ImageGridViewFragment per sheet name and uses the same names as
 * page titles. The count stays 0 until setSheetNames is called; after that, each position indexes
 * straight into the array. FragmentStatePagerAdapter saves and destroys fragments as pages move
 * out of range.
 */
package com.belbelia.gallery.ui.adapters;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.belbelia.gallery.ui.fragments.ImageGridViewFragment;

public class MainPagerAdapter extends FragmentStatePagerAdapter {
    private String[] mSheetNames;

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        if (mSheetNames != null) {
            return mSheetNames.length;
        } else {
            return 0;
        }
    }

    @Override
    public Fragment getItem(int position) {
        return new ImageGridViewFragment(mSheetNames[position]);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return mSheetNames[position];
    }

    public void setSheetNames(String[] sheetNames) {
        this.mSheetNames = sheetNames;
    }
}
