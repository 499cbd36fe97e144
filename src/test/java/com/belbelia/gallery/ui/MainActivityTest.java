/*
 * Drives the launcher activity under Robolectric, either against a local sheets web app started
 * for each test or against a dead address when a test wants no network. The start helper sets the
 * address property, builds MainActivity and waits until the pager shows one tab per sheet name
 * plus Favourite. The tests then read the database singleton, stored preference integers and the
 * first tab's grid to check the import, the version-driven album refresh and the favourites tab.
 * Singletons are reset before and after every test, and teardown also clears the address property.
 */
package com.belbelia.gallery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.belbelia.gallery.R;
import com.belbelia.gallery.TestSupport;
import com.belbelia.gallery.database.DBProxy;
import com.belbelia.gallery.models.ImageItem;
import com.belbelia.gallery.observables.FavouriteObservable;
import com.belbelia.gallery.ui.activities.MainActivity;
import com.belbelia.gallery.utils.Constants;
import com.belbelia.gallery.utils.SharedPreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sheets.SheetsWebApp;

/**
 * The launcher as the app starts it: bundled import, version check, album tabs, album refresh
 * from the sheets web app and the Favourite tab.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Serves the workbook file named by SheetsWebApp.WORKBOOK; it is started in setUp and stopped
     * in tearDown.
     */
    private SheetsWebApp mSheets;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        mApp = RuntimeEnvironment.getApplication();
        mSheets = new SheetsWebApp(0, new File(SheetsWebApp.WORKBOOK));
        mSheets.start();
    }

    @After
    public void tearDown() throws Exception {
        mSheets.stop();
        // Clearing the property stops a later test from inheriting this test's address, which
        // points at a server that has now stopped.
        System.clearProperty("sheets.script.address");
        TestSupport.resetSingletons();
    }

    /**
     * Picks the live server or TestSupport's dead address, builds and starts MainActivity, then
     * blocks until the adapter counts SHEET_NAMES.length + 1 pages. Callers read titles and grids
     * straight after this returns, so they depend on the wait.
     */
    private ViewPager start(boolean withSheets) throws Exception {
        System.setProperty("sheets.script.address", withSheets ? mSheets.getAddress() : TestSupport.deadAddress());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ViewPager pager = activity.findViewById(R.id.view_pager);
        TestSupport.waitFor(() -> pager.getAdapter().getCount() == Constants.SHEET_NAMES.length + 1);
        return pager;
    }

    /**
     * Reads an int from the app's SharedPreferenceUtil singleton, so the tests see what the
     * activity stored.
     */
    private int prefInt(String key) {
        return SharedPreferenceUtil.getInstance(mApp).getInt(key);
    }

    @Test
    public void importsTheWorkbookThenShowsTheAlbumTabsAndTheDisclaimer() throws Exception {
        // With the dead address no refresh can reach a server, so everything checked below comes
        // from the bundled import alone.
        ViewPager pager = start(false);

        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        List<String> expected = new ArrayList<>(Arrays.asList(Constants.SHEET_NAMES));
        expected.add("Favourite");
        assertEquals(expected, titles);
        // The fetched version stays at -1 because the dead address never answers the version
        // check.
        assertEquals(-1, prefInt(Constants.PREF_VERISON_FETCH));
        for (String album : Constants.SHEET_NAMES) {
            ArrayList<ImageItem> images = DBProxy.getInstance(mApp).getAlbumImageList(album);
            // Passing the album name as the message makes a failure name the album that has the
            // wrong count.
            assertEquals(album, 3, images.size());
            // already in the favourites table
            assertEquals(-1, DBProxy.getInstance(mApp).insertFavourite(images.get(0)));
        }
        // The first tab's grid shows the three imported images.
        assertEquals(3, TestSupport.grid(pager, 0).getAdapter().getItemCount());
        // The disclaimer is looked up by its fragment tag, and its dialog must be showing.
        Fragment dialog = ((MainActivity) pager.getContext()).getSupportFragmentManager().findFragmentByTag("disclaimer");
        assertTrue(((DialogFragment) dialog).getDialog().isShowing());

        // a second start imports nothing more
        start(false);
        // Jin still holds three images after the second start, so importing again added no
        // duplicates.
        assertEquals(3, DBProxy.getInstance(mApp).getAlbumImageList("Jin").size());
    }

    /** Also the README's run: prints the tabs, each album's image count and the stored version. */
    @Test
    public void refreshesAnAlbumWhoseVersionIsBehindFromTheSheetsWebApp() throws Exception {
        ViewPager pager = start(true);
        // Both per-album version keys must reach 2 before the checks run.
        TestSupport.waitFor(() -> prefInt("BTS_version") == 2 && prefInt("V_version") == 2);

        // The stored fetched version is 2, the version the server reported.
        assertEquals(2, prefInt(Constants.PREF_VERISON_FETCH));
        // BTS has gone from the three bundled images to five taken from the server.
        assertEquals(5, DBProxy.getInstance(mApp).getAlbumImageList("BTS").size());
        // Tab 0's grid now shows the five refreshed BTS images, so the adapter picked up the new
        // rows.
        assertEquals(5, TestSupport.grid(pager, 0).getAdapter().getItemCount());
        // The refresh stores a full download URL built around the file id the server returned, not
        // the bare id.
        assertEquals("https://docs.google.com/uc?export=download&confirm=no_antivirus&id=server-bts-2-thumb",
                DBProxy.getInstance(mApp).getAlbumImageList("BTS").get(0).getThumnailUrl());
        // Jin was not refreshed and keeps its three bundled images.
        assertEquals(3, DBProxy.getInstance(mApp).getAlbumImageList("Jin").size());

        PagerAdapter tabs = pager.getAdapter();
        for (int i = 0; i < tabs.getCount(); i++) {
            String title = tabs.getPageTitle(i).toString();
            // The Favourite tab counts favourite rows; every other title doubles as the album name
            // for the lookup.
            int count = title.equals("Favourite") ? DBProxy.getInstance(mApp).getFavouriteList().size()
                    : DBProxy.getInstance(mApp).getAlbumImageList(title).size();
            System.out.println("tab " + title + ": " + count + " images");
        }
        System.out.println("stored version: " + prefInt(Constants.PREF_VERISON_FETCH));
    }

    @Test
    public void anAlbumWhoseVersionIsCurrentDownloadsNothing() throws Exception {
        // Presetting BTS_version to 2 makes BTS current before the activity starts.
        SharedPreferenceUtil.getInstance(mApp).putInt("BTS_version", 2);
        ViewPager pager = start(true);
        // V is behind and downloads after BTS would have, on the same serial executor
        TestSupport.waitFor(() -> prefInt("V_version") == 2);

        // BTS keeps its three bundled images because no download ran for it.
        assertEquals(3, DBProxy.getInstance(mApp).getAlbumImageList("BTS").size());
        assertEquals(3, TestSupport.grid(pager, 0).getAdapter().getItemCount());
    }

    @Test
    public void theFavouriteTabListsLikedImagesAndRebuildsWhenALikeChanges() throws Exception {
        ViewPager pager = start(false);
        // Index SHEET_NAMES.length is the last page, which is the Favourite tab.
        pager.setCurrentItem(Constants.SHEET_NAMES.length);
        TestSupport.waitFor(() -> TestSupport.grid(pager, Constants.SHEET_NAMES.length) != null);
        // Right after the import nothing is liked, so the grid is empty even though every image
        // already has a favourites row.
        assertEquals(0, TestSupport.grid(pager, Constants.SHEET_NAMES.length).getAdapter().getItemCount());

        // setFavourite returns the item itself, so the liked item can be kept and stored in one
        // step.
        ImageItem liked = DBProxy.getInstance(mApp).getAlbumImageList("RM").get(1).setFavourite(Constants.LIKE);
        DBProxy.getInstance(mApp).updateFavourite(liked);
        FavouriteObservable.getInstance().notifyFavourite();

        // The grid is looked up again after the notify rather than reusing the earlier reference.
        RecyclerView favourites = TestSupport.grid(pager, Constants.SHEET_NAMES.length);
        assertEquals(1, favourites.getAdapter().getItemCount());
        // The first entry of the favourites list is the image that was liked, matched by its
        // thumbnail URL.
        assertEquals(liked.getThumnailUrl(), DBProxy.getInstance(mApp).getFavouriteList().get(0).getThumnailUrl());
    }
}
