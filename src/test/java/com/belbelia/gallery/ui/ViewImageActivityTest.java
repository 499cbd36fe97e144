package com.belbelia.gallery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.belbelia.gallery.R;
import com.belbelia.gallery.TestSupport;
import com.belbelia.gallery.models.Album;
import com.belbelia.gallery.models.ImageItem;
import com.belbelia.gallery.ui.activities.ViewImageActivity;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ViewImageActivityTest {
    private HttpServer mServer;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        Map<String, byte[]> images = new HashMap<>();
        images.put("/wide.png", TestSupport.png(200, 100));
        images.put("/tall.png", TestSupport.png(100, 200));
        mServer = TestSupport.serve(images);
    }

    @After
    public void tearDown() throws Exception {
        mServer.stop(0);
        TestSupport.resetSingletons();
    }

    private ImageItem image(String path) {
        String url = TestSupport.url(mServer, path);
        return new ImageItem().setOriginUrl(url).setThumnailUrl(url).setCreated("01/01/2019");
    }

    /** The PhotoView on the pager's page, once the loaded image has sized it. */
    private PhotoView sizedPhoto(ViewPager pager, int position) {
        // instantiateItem hands back the page's existing fragment
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        PhotoView photo = page.getView().findViewById(R.id.image);
        return photo.getDrawable() == null ? null : photo;
    }

    @Test
    public void showsTheTappedImageSizedToTheScreenAndSwipesToTheNext() throws Exception {
        ArrayList<ImageItem> images = new ArrayList<>();
        images.add(image("/tall.png"));
        images.add(image("/wide.png"));
        images.add(image("/tall.png"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewImageActivity.class)
                .putExtra("album", new Album().setImages(images))
                .putExtra("image_position", 1);
        ViewImageActivity activity = Robolectric.buildActivity(ViewImageActivity.class, intent).setup().get();
        final ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());

        TestSupport.waitFor(() -> sizedPhoto(pager, 1) != null);
        View parent = (View) sizedPhoto(pager, 1).getParent().getParent();
        assertEquals(parent.getWidth(), sizedPhoto(pager, 1).getLayoutParams().width);
        assertEquals(parent.getWidth() / 2, sizedPhoto(pager, 1).getLayoutParams().height);

        pager.setCurrentItem(2);
        TestSupport.waitFor(() -> sizedPhoto(pager, 2) != null);
        assertEquals(parent.getHeight() / 2, sizedPhoto(pager, 2).getLayoutParams().width);
        assertEquals(parent.getHeight(), sizedPhoto(pager, 2).getLayoutParams().height);

        assertTrue(((PublisherAdView) activity.findViewById(R.id.ad_banner_1)).isLoading());
    }
}
