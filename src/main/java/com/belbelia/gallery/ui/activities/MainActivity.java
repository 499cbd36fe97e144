/*
 * Builds the launcher screen. The pager gets an empty adapter at once and the disclaimer dialog is
 * shown. Two tasks then run in a chain: CheckUpdateTask starts only from PreloadDataTask's success
 * callback. When the update check answers, the version is saved and the pager is given its tab
 * names.
 */
package com.belbelia.gallery.ui.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.belbelia.gallery.R;
import com.belbelia.gallery.database.PreloadDataTask;
import com.belbelia.gallery.loader.CheckUpdateTask;
import com.belbelia.gallery.ui.adapters.MainPagerAdapter;
import com.belbelia.gallery.ui.dialogs.DisclaimerDialog;
import com.belbelia.gallery.utils.Constants;
import com.belbelia.gallery.utils.SharedPreferenceUtil;

import java.util.Arrays;

/**
 * Launcher: imports the bundled workbook, checks the data version, then shows one tab per album
 * and a Favourite tab.
 */
public class MainActivity extends BaseActivity {
    private MainPagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        ((ViewPager) findViewById(R.id.view_pager)).setAdapter(mPagerAdapter);
        new DisclaimerDialog().show(getSupportFragmentManager(), "disclaimer");

        new PreloadDataTask(this, new PreloadDataTask.LoadDBSuccessListener() {
            @Override
            public void OnLoadSucessful() {
                new CheckUpdateTask(new CheckUpdateTask.OnCheckUpdateListener() {
                    @Override
                    public void OnCheckUpdateSuccess(int version) {
                        // This callback also runs when the check fails, receiving -1 as LoaderTest
                        // shows, so -1 can be stored here and the tabs still appear.
                        SharedPreferenceUtil.getInstance(MainActivity.this).putInt(Constants.PREF_VERISON_FETCH, version);
                        // copyOf adds one null slot at the end, which the next line fills: for n
                        // sheet names, Favourite lands at index n.
                        String[] sheetNames = Arrays.copyOf(Constants.SHEET_NAMES, Constants.SHEET_NAMES.length + 1);
                        sheetNames[Constants.SHEET_NAMES.length] = "Favourite";
                        mPagerAdapter.setSheetNames(sheetNames);
                        // Makes the ViewPager re-read its page count after the names change.
                        mPagerAdapter.notifyDataSetChanged();
                    }
                }).execute();
            }
        }).execute();
    }
}
