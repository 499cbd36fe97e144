/*
 * Exercises the full-screen image viewer under Robolectric against a local HTTP server that serves
 * three generated PNGs of known sizes: 200x100, 100x200 and 110x100. Each test builds the viewer
 * from an intent carrying an Album of ImageItems and a start index. It then taps buttons and
 * checks page sizing, the like flag in the database and its observers, saving under the storage
 * permission with a media-scan broadcast, sharing through a content URI, cropping with uCrop
 * before setting wallpapers, and opening the editor. Many actions finish in the background, so the
 * tests poll with TestSupport.waitFor for a toast, a started activity, a broadcast or a wallpaper
 * bitmap.
 */
package com.belbelia.gallery.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belbelia.gallery.R;
import com.belbelia.gallery.TestSupport;
import com.belbelia.gallery.database.DBProxy;
import com.belbelia.gallery.models.Album;
import com.belbelia.gallery.models.ImageItem;
import com.belbelia.gallery.observables.FavouriteObservable;
import com.belbelia.gallery.ui.activities.ViewImageActivity;
import com.belbelia.gallery.utils.Constants;
import com.burhanrashid52.imageeditor.EditImageActivity;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.sun.net.httpserver.HttpServer;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.model.AspectRatio;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ViewImageActivityTest {
    /**
     * The one permission the save button asks for; it serves both as the expected request and as
     * the permissions array in the replayed results.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private HttpServer mServer;
    private Application mApp;
    /**
     * The 200x100 PNG's bytes, kept so saved and shared copies can be compared byte for byte.
     */
    private byte[] mWide;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        Map<String, byte[]> images = new HashMap<>();
        mApp = RuntimeEnvironment.getApplication();
        mWide = TestSupport.png(200, 100);
        images.put("/wide.png", mWide);
        images.put("/tall.png", TestSupport.png(100, 200));
        images.put("/squarish.png", TestSupport.png(110, 100));
        // Paths not in this map, such as /missing.png, are not served, which the failure tests
        // rely on.
        mServer = TestSupport.serve(images);
    }

    @After
    public void tearDown() throws Exception {
        mServer.stop(0);
        TestSupport.resetSingletons();
    }

    /**
     * The origin and thumbnail URLs both point at the server path; the thumbnail URL is also the
     * key that isFavourite is queried with later.
     */
    private ImageItem image(String path) {
        String url = TestSupport.url(mServer, path);
        return new ImageItem().setOriginUrl(url).setThumnailUrl(url).setCreated("01/01/2019");
    }

    /**
     * Puts the images inside an Album extra along with the index to open. The controller is
     * returned, not the activity, so a test can recreate the viewer.
     */
    private ActivityController<ViewImageActivity> viewer(ArrayList<ImageItem> images, int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewImageActivity.class)
                .putExtra("album", new Album().setImages(images))
                .putExtra("image_position", position);
        return Robolectric.buildActivity(ViewImageActivity.class, intent).setup();
    }

    private ViewImageActivity startViewer(ArrayList<ImageItem> images, int position) {
        return viewer(images, position).get();
    }

    /** The PhotoView on the pager's page, once the loaded image has sized it. */
    private PhotoView sizedPhoto(ViewPager pager, int position) {
        // instantiateItem hands back the page's existing fragment
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        // Looks up the PhotoView inside the page fragment's own view.
        PhotoView photo = page.getView().findViewById(R.id.image);
        // A missing drawable means the image has not loaded, so null is returned and waitFor
        // callers keep polling.
        return photo.getDrawable() == null ? null : photo;
    }

    @Test
    public void showsTheTappedImageSizedToTheScreenAndSwipesToTheNext() throws Exception {
        ArrayList<ImageItem> images = new ArrayList<>();
        images.add(image("/tall.png"));
        images.add(image("/wide.png"));
        images.add(image("/tall.png"));
        images.add(image("/squarish.png"));
        // Opens at index 1, the wide 200x100 image, between two tall ones.
        ViewImageActivity activity = startViewer(images, 1);
        final ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());

        TestSupport.waitFor(() -> sizedPhoto(pager, 1) != null);
        // The PhotoView's grandparent is the page container whose size the fit is measured
        // against.
        View parent = (View) sizedPhoto(pager, 1).getParent().getParent();
        // The 2:1 image fills the page width and gets half that as its height; for example, a 480
        // px wide page gives 480 by 240.
        assertEquals(parent.getWidth(), sizedPhoto(pager, 1).getLayoutParams().width);
        assertEquals(parent.getWidth() / 2, sizedPhoto(pager, 1).getLayoutParams().height);

        pager.setCurrentItem(2);
        TestSupport.waitFor(() -> sizedPhoto(pager, 2) != null);
        // The 1:2 tall image instead fills the page height, with a width of half the height.
        assertEquals(parent.getHeight() / 2, sizedPhoto(pager, 2).getLayoutParams().width);
        assertEquals(parent.getHeight(), sizedPhoto(pager, 2).getLayoutParams().height);

        // wider than tall, but less so than the page: it takes the height
        pager.setCurrentItem(3);
        TestSupport.waitFor(() -> sizedPhoto(pager, 3) != null);
        // The width is the page height times 110/100, truncated to an int; for example, an 800 px
        // high page gives 880 by 800.
        assertEquals((int) (parent.getHeight() * (110f / 100f)), sizedPhoto(pager, 3).getLayoutParams().width);
        assertEquals(parent.getHeight(), sizedPhoto(pager, 3).getLayoutParams().height);

        // The first ad banner has started loading by the time the viewer is up.
        assertTrue(((PublisherAdView) activity.findViewById(R.id.ad_banner_1)).isLoading());
    }

    @Test
    public void aViewerRecreatedByTheSystemStillShowsItsImage() throws Exception {
        ActivityController<ViewImageActivity> controller = viewer(new ArrayList<>(Arrays.asList(image("/wide.png"))), 0);
        // recreate destroys the activity and builds it again from saved state, as the system does
        // on a configuration change.
        controller.recreate();
        final ViewPager pager = controller.get().findViewById(R.id.pager);
        // Getting past this wait is the whole check: the rebuilt pager still loads image 0.
        TestSupport.waitFor(() -> sizedPhoto(pager, 0) != null);
    }

    /** The one image of the album, imported into the favourites table as the app's import does. */
    private ViewImageActivity startViewerOfOne() {
        ImageItem item = image("/wide.png");
        // Inserting the row first gives the like test a favourites row whose flag it can read back
        // with isFavourite.
        DBProxy.getInstance(mApp).insertFavourite(item);
        return startViewer(new ArrayList<>(Arrays.asList(item)), 0);
    }

    private File tempCopy() {
        // The viewer's temporary copy lives in the app files directory under BG_TEMP with a .jpg
        // suffix; the share, crop and edit tests all expect this file.
        return new File(mApp.getFilesDir(), Constants.BG_TEMP + ".jpg");
    }

    private int likeIcon(ViewImageActivity activity) {
        // Reads the drawable resource the like button shows, through Robolectric's shadow of that
        // drawable.
        return shadowOf(((ImageView) activity.findViewById(R.id.btn_like)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void likeAndUnlikeStoreTheFlagSwapTheIconAndTellObservers() {
        ViewImageActivity activity = startViewerOfOne();
        String thumbnail = TestSupport.url(mServer, "/wide.png");
        final AtomicInteger told = new AtomicInteger();
        // Counts every notification so the test can check that each tap sends exactly one.
        FavouriteObservable.getInstance().addObserver((observable, arg) -> told.incrementAndGet());
        assertEquals(R.drawable.ic_like, likeIcon(activity));

        activity.findViewById(R.id.btn_like).performClick();
        assertEquals(R.drawable.ic_likesolid, likeIcon(activity));
        // The flag is read back by thumbnail URL and now shows LIKE.
        assertEquals(Constants.LIKE, DBProxy.getInstance(mApp).isFavourite(thumbnail));
        assertEquals(1, told.get());

        activity.findViewById(R.id.btn_like).performClick();
        assertEquals(R.drawable.ic_like, likeIcon(activity));
        assertEquals(Constants.UNLIKE, DBProxy.getInstance(mApp).isFavourite(thumbnail));
        // The second tap sends a second notification, bringing the total to 2.
        assertEquals(2, told.get());
    }

    /**
     * Keeps only the media-scanner broadcasts the app sent; each successful save sends one whose
     * data URI is the saved file.
     */
    private List<Intent> scans() {
        List<Intent> scans = new ArrayList<>();
        for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())) {
                scans.add(intent);
            }
        }
        return scans;
    }

    @Test
    public void saveAsksForStorageThenSavesTheOriginalIntoTheSaveDir() throws Exception {
        List<File> made = new ArrayList<>();
        // Records every directory that is missing, from SAVE_DIR up to its first existing
        // ancestor, deepest first, so the finally block removes only what the save created.
        for (File dir = new File(Constants.SAVE_DIR); dir != null && !dir.exists(); dir = dir.getParentFile()) {
            made.add(dir);
        }
        ViewImageActivity activity = startViewerOfOne();
        try {
            activity.findViewById(R.id.btn_save).performClick();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // The request code is checked here because the results below are replayed under the
            // same code.
            assertEquals(123, request.requestCode);
            assertArrayEquals(STORAGE, request.requestedPermissions);

            // a denial is only logged: no saving starts
            activity.onRequestPermissionsResult(123, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
            assertNull(ShadowDialog.getLatestDialog());

            // The grant is also made in the shadow app, so it still holds when the save button is
            // tapped again below.
            shadowOf(mApp).grantPermissions(STORAGE);
            activity.onRequestPermissionsResult(123, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
            // Waits for both the scan broadcast and the success toast, since the save completes in
            // the background.
            TestSupport.waitFor(() -> scans().size() == 1
                    && mApp.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
            String saved = scans().get(0).getData().getPath();
            assertTrue(saved, saved.startsWith(Constants.SAVE_DIR));
            // Byte equality shows the original file was saved as downloaded, not decoded and
            // encoded again.
            assertArrayEquals(mWide, Files.readAllBytes(new File(saved).toPath()));

            // with the permission held it saves at once
            activity.findViewById(R.id.btn_save).performClick();
            TestSupport.waitFor(() -> scans().size() == 2);
        } finally {
            // Saved files are deleted before their directories, because File.delete removes a
            // directory only when it is empty.
            for (Intent scan : scans()) {
                new File(scan.getData().getPath()).delete();
            }
            for (File dir : made) {
                dir.delete();
            }
        }
    }

    @Test
    public void aSaveWhoseDownloadFailsEndsTheLoadingWithoutClaimingSuccess() throws Exception {
        // /missing.png is not among the served paths, so the download fails.
        ViewImageActivity activity = startViewer(new ArrayList<>(Arrays.asList(image("/missing.png"))), 0);
        shadowOf(mApp).grantPermissions(STORAGE);
        activity.findViewById(R.id.btn_save).performClick();
        // The loading dialog appears right after the tap, before the download ends.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // No toast appears at all, and no scan is broadcast, so nothing claims a file was saved.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(scans().isEmpty());
    }

    @Test
    public void shareOffersTheTempCopyThroughTheFileProvider() throws Exception {
        ViewImageActivity activity = startViewerOfOne();
        activity.findViewById(R.id.btn_share).performClick();
        // The chooser does not exist right after the click, so the test polls until it has
        // started.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The send intent grants read access to the content URI, so the app picked in the chooser
        // can open the file.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI is made of the provider authority, its files path and the temp copy's name.
        assertEquals("content://com.belbelia.bts.wallpaper/files/" + tempCopy().getName(), stream.toString());
        // The shared temp copy holds the wide PNG's exact bytes.
        assertArrayEquals(mWide, Files.readAllBytes(tempCopy().toPath()));
    }

    /** Taps "set as wallpaper" and returns uCrop's screen as the viewer started it. */
    private ShadowActivity.IntentForResult startCrop(ViewImageActivity activity) throws Exception {
        activity.findViewById(R.id.btn_wallpaper).performClick();
        // The crop screen is not started right after the click, so the test polls until it has
        // started.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private Intent cropped(ShadowActivity.IntentForResult crop) {
        // Builds a successful crop result that carries back the output URI the viewer passed to
        // uCrop.
        return new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, (Uri) crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI));
    }

    @Test
    public void setAsWallpaperCropsAtTheDeviceResolutionThenAppliesTheCrop() throws Exception {
        ViewImageActivity activity = startViewerOfOne();
        ShadowActivity.IntentForResult crop = startCrop(activity);
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        // uCrop's input is the temp copy.
        assertEquals(Uri.fromFile(tempCopy()), crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        int width = mApp.getResources().getDisplayMetrics().widthPixels;
        int height = mApp.getResources().getDisplayMetrics().heightPixels;
        ArrayList<AspectRatio> ratios = crop.intent.getParcelableArrayListExtra(UCrop.Options.EXTRA_ASPECT_RATIO_OPTIONS);
        assertEquals("Device " + width + ":" + height, ratios.get(0).getAspectRatioTitle());
        assertEquals(width - 100, ratios.get(0).getAspectRatioX(), 0f);
        // The first aspect option is titled with the full display size, but its ratio uses each
        // side minus 100; for example, a 480x800 display gives 380:700.
        assertEquals(height - 100, ratios.get(0).getAspectRatioY(), 0f);

        // stands in for the user on uCrop's screen
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, cropped(crop));
        View sheet = activity.findViewById(R.id.wallpaper_bottom_sheet);
        // A successful crop result opens the bottom sheet of wallpaper targets.
        assertEquals(View.VISIBLE, sheet.getVisibility());
        activity.findViewById(R.id.wallpaper_lock_and_home_screen).performClick();
        // Choosing a target hides the sheet at once, before the wallpaper is written.
        assertEquals(View.GONE, sheet.getVisibility());
        TestSupport.waitFor(() -> mApp.getString(R.string.set_wallpaper_success).equals(ShadowToast.getTextOfLatestToast()));
        WallpaperManager wallpapers = WallpaperManager.getInstance(mApp);
        assertEquals(200, shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
        // The system and lock wallpapers both hold the 200 px wide image.
        assertEquals(200, shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_LOCK).getWidth());
    }

    @Test
    public void homeAndLockEachSetOnlyTheirScreenAndACropErrorIsShown() throws Exception {
        ViewImageActivity activity = startViewerOfOne();
        ShadowActivity.IntentForResult crop = startCrop(activity);
        WallpaperManager wallpapers = WallpaperManager.getInstance(mApp);

        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, cropped(crop));
        activity.findViewById(R.id.wallpaper_home_screen).performClick();
        TestSupport.waitFor(() -> shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        // The home-screen choice sets only the system wallpaper and leaves the lock wallpaper
        // empty.
        assertNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_LOCK));

        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, cropped(crop));
        activity.findViewById(R.id.wallpaper_lock_screen).performClick();
        TestSupport.waitFor(() -> shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_LOCK) != null);

        // An error result shows the exception's message as a toast.
        shadowOf(activity).receiveResult(crop.intent, UCrop.RESULT_ERROR,
                new Intent().putExtra(UCrop.EXTRA_ERROR, new IllegalStateException("crop failed")));
        assertEquals("crop failed", ShadowToast.getTextOfLatestToast());
        // With no error extra, the toast falls back to the fixed text checked on the next line.
        shadowOf(activity).receiveResult(crop.intent, UCrop.RESULT_ERROR, new Intent());
        assertEquals("unpected", ShadowToast.getTextOfLatestToast());
        // Error results never bring the bottom sheet back.
        assertEquals(View.GONE, activity.findViewById(R.id.wallpaper_bottom_sheet).getVisibility());
    }

    @Test
    public void editOpensTheEditorWithTheTempCopy() throws Exception {
        ViewImageActivity activity = startViewerOfOne();
        activity.findViewById(R.id.btn_edit).performClick();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditImageActivity.class.getName(), edit.getComponent().getClassName());
        // The editor receives the temp copy's absolute path under EXTRA_IMAGE_EDIT_PATH.
        assertEquals(tempCopy().getAbsolutePath(), edit.getStringExtra(Constants.EXTRA_IMAGE_EDIT_PATH));
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, edit).setup().get();
        ImageView shown = (ImageView) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
        // The editor decodes a bitmap 200 px wide from that path, so the file held the whole wide
        // image when the editor opened.
        assertEquals(200, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
    }
}
