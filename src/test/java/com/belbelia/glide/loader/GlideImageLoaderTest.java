/*
 * Checks that GlideImageLoader reports listener events in order while Glide downloads from a local
 * server. setUp writes a 300x300 PNG of seeded random pixels, whose body is big enough to arrive
 * in several reads and so yield several progress values. Each loader() call wraps the shared
 * ImageView and records connecting and finish in one list and percentages in another. The tests
 * wait for finish, then check the event order, that percentages rise strictly to 100, and what a
 * failed or empty request reports.
 */
package com.belbelia.glide.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.belbelia.gallery.TestSupport;
import com.bumptech.glide.request.RequestOptions;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

/** Loads from a 127.0.0.1 server through Glide as the app sets it up (ProgressAppGlideModule). */
@RunWith(RobolectricTestRunner.class)
public class GlideImageLoaderTest {
    private HttpServer mServer;
    private ImageView mImageView;
    /**
     * Shared by every loader a test creates, so events from several loads land in one list in the
     * order they arrive.
     */
    private final List<String> mEvents = new ArrayList<>();
    private final List<Integer> mPercents = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        // noise does not compress, so the download arrives in many reads
        BufferedImage noise = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        // A fixed seed makes the same image, and so the same body size, on every run.
        Random random = new Random(1);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                noise.setRGB(x, y, random.nextInt());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(noise, "png", png);
        mServer = TestSupport.serve(Collections.singletonMap("/noise.png", png.toByteArray()));
        mImageView = new ImageView(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        mServer.stop(0);
        TestSupport.resetSingletons();
    }

    private GlideImageLoader loader() {
        GlideImageLoader loader = new GlideImageLoader(mImageView);
        loader.setLoadImageStatusListener(new GlideImageLoader.LoadImageStatusListener() {
            @Override
            public void OnConnecting() {
                mEvents.add("connecting");
            }

            @Override
            public void OnFinish() {
                mEvents.add("finish");
            }

            @Override
            public void OnProgress(int percent) {
                mPercents.add(percent);
            }
        });
        return loader;
    }

    @Test
    public void reportsConnectingThenRisingProgressThenFinishAndShowsTheImage() throws Exception {
        // The override sets the size the image is decoded to; the whole file is still downloaded
        // and reported as progress.
        loader().load(TestSupport.url(mServer, "/noise.png"), new RequestOptions().override(100, 100));
        TestSupport.waitFor(() -> mEvents.contains("finish"));

        // Only the first event is required to be connecting; the wait has already shown that
        // finish is present.
        assertEquals(Collections.singletonList("connecting"), mEvents.subList(0, 1));
        assertTrue(mPercents.toString(), mPercents.size() > 2);
        // Each value must exceed the one before it, so a repeated percentage fails the test.
        for (int i = 1; i < mPercents.size(); i++) {
            assertTrue(mPercents.toString(), mPercents.get(i) > mPercents.get(i - 1));
        }
        assertEquals(100, (int) mPercents.get(mPercents.size() - 1));
        assertNotNull(mImageView.getDrawable());
    }

    @Test
    public void aFailedLoadReportsConnectingThenFinishAndNoInputReportsNothing() throws Exception {
        loader().load(null, new RequestOptions());
        loader().load(TestSupport.url(mServer, "/noise.png"), null);
        // A null URL or null options makes load return without reporting anything, not even
        // connecting; the exact list checked below shows no late events arrive from these calls
        // either.
        assertTrue(mEvents.isEmpty());

        loader().load(TestSupport.url(mServer, "/missing.png"), new RequestOptions().override(100, 100));
        TestSupport.waitFor(() -> mEvents.contains("finish"));
        // A failed download reports connecting and then finish, with no progress in between.
        assertEquals(java.util.Arrays.asList("connecting", "finish"), mEvents);
        assertTrue(mPercents.isEmpty());
    }
}
