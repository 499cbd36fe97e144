/*
 * Each test resets the singletons, points the scripts at a closed port and stores 22 BTS rows
 * before MainActivity starts: 19 dated 2019, one with an unparsable date, one five days old and
 * one from today. startGrid waits for the tabs and takes the first tab's grid. The tests cover
 * paging in tens, recreation, the New label, the tap that opens ViewImageActivity, and the toast
 * shown offline.
 */
package com.belbelia.gallery.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belbelia.gallery.R;
import com.belbelia.gallery.TestSupport;
import com.belbelia.gallery.database.DBProxy;
import com.belbelia.gallery.models.Album;
import com.belbelia.gallery.models.ImageItem;
import com.belbelia.gallery.ui.activities.MainActivity;
import com.belbelia.gallery.ui.activities.ViewImageActivity;
import com.belbelia.gallery.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/**
 * The first album's grid as MainActivity shows it: 3 imported rows, then 22 more stored before the
 * start (the newest rows come first).
 */
@RunWith(RobolectricTestRunner.class)
public class ImageGridViewFragmentTest {
    private Application mApp;
    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        mApp = RuntimeEnvironment.getApplication();
        // A closed port makes the update check fail, so the tabs come from the failure path
        // without any network.
        System.setProperty("sheets.script.address", TestSupport.deadAddress());
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        // One day is 86,400,000 ms, computed as a long.
        long day = 24L * 60 * 60 * 1000;
        for (int i = 0; i < 19; i++) {
            store("old-" + i, "01/01/2019");
        }
        // The dd/MM/yyyy format can't parse this value, and the test checks that the row still
        // shows, without the label.
        store("unparsable", "yesterday");
        store("five-days", format.format(new Date(System.currentTimeMillis() - 5 * day)));
        store("today", format.format(new Date()));
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("sheets.script.address");
        TestSupport.resetSingletons();
    }

    private void store(String id, String created) {
        // Rows go into BTS, the album of the first tab, and join the rows imported from the
        // workbook.
        DBProxy.getInstance(mApp).insertToAlbum("BTS", new ImageItem().setThumnailUrl("thumb-" + id)
                .setOriginUrl("origin-" + id).setCreated(created));
    }

    private RecyclerView startGrid() throws Exception {
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ViewPager pager = mActivity.findViewById(R.id.view_pager);
        // The count stays 0 until the update callback sets the tab names, so this waits for
        // MainActivity's two-task chain.
        TestSupport.waitFor(() -> pager.getAdapter().getCount() > 0);
        return TestSupport.grid(pager, 0);
    }

    private static View item(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void showsTenAtATimeAndAppendsTheNextPageOnceWhenScrolledToTheEnd() throws Exception {
        RecyclerView grid = startGrid();
        // The first screen holds 10 of the 25 rows.
        assertEquals(10, grid.getAdapter().getItemCount());

        // Reaching the tenth item leaves the grid unable to scroll down, which triggers one load
        // of ten more; the idle time lets it finish.
        grid.scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(20, grid.getAdapter().getItemCount());
        // Idling again adds nothing, because staying at the same end doesn't trigger a second
        // load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(20, grid.getAdapter().getItemCount());

        grid.scrollToPosition(19);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The last load brings the remaining 5 of the 25 rows.
        assertEquals(25, grid.getAdapter().getItemCount());
    }

    @Test
    public void aGridRecreatedByTheSystemStillShowsItsAlbum() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final ViewPager shown = controller.get().findViewById(R.id.view_pager);
        TestSupport.waitFor(() -> shown.getAdapter().getCount() > 0);
        // recreate destroys the activity and builds it again from saved state, as a configuration
        // change would, so the new pager has to wait for the chain again.
        controller.recreate();
        final ViewPager pager = controller.get().findViewById(R.id.view_pager);
        TestSupport.waitFor(() -> pager.getAdapter().getCount() > 0);
        // A first page of ten shows that the rebuilt fragment still knows its album.
        assertEquals(10, TestSupport.grid(pager, 0).getAdapter().getItemCount());
    }

    @Test
    public void labelsOnlyItemsCreatedInTheLastFourDaysAsNew() throws Exception {
        RecyclerView grid = startGrid();
        // positions 0-2 are the imported 2019 rows
        assertEquals(View.VISIBLE, item(grid, 3).findViewById(R.id.tv_new_label).getVisibility());
        // Position 4 is five days old, outside the four-day window.
        assertEquals(View.GONE, item(grid, 4).findViewById(R.id.tv_new_label).getVisibility());
        // Position 5 is the row with the unparsable date.
        assertEquals(View.GONE, item(grid, 5).findViewById(R.id.tv_new_label).getVisibility());
        // The imported rows are dated 2019, so they get no label.
        assertEquals(View.GONE, item(grid, 0).findViewById(R.id.tv_new_label).getVisibility());
    }

    @Test
    public void aTapOpensTheViewerAtTheTappedImageOfTheAlbum() throws Exception {
        RecyclerView grid = startGrid();
        // performClick runs the item's click listener as a real tap would.
        item(grid, 4).performClick();

        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(ViewImageActivity.class.getName(), started.getComponent().getClassName());
        // The tapped position is passed unchanged.
        assertEquals(4, started.getIntExtra(Constants.EXTRA_IMAGE_POS, -1));
        Album album = started.getParcelableExtra(Constants.EXTRA_ALBUM);
        // The album holds all 25 rows, not just the 10 loaded into the grid.
        assertEquals(25, album.getImages().size());
        // Index 4 in that list is the five-day-old row, the same order the grid shows.
        assertEquals("thumb-five-days", album.getImages().get(4).getThumnailUrl());
    }

    @Test
    public void warnsWhenThereIsNoConnection() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports that there is no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        startGrid();
        // The warning is checked right after start-up, with no scrolling.
        assertEquals(mApp.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }
}
