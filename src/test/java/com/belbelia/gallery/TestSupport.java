package com.belbelia.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.belbelia.gallery.ads.AdsManager;
import com.belbelia.gallery.database.DBProxy;
import com.belbelia.gallery.observables.FavouriteObservable;
import com.belbelia.gallery.utils.FileUtil;
import com.belbelia.gallery.utils.SharedPreferenceUtil;
import com.bumptech.glide.Glide;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * Shared test helpers: singleton reset, waiting on the main looper, and a 127.0.0.1 image server.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** The app's singletons outlive one Robolectric test; each test starts them afresh. */
    public static void resetSingletons() throws Exception {
        for (Class<?> type : new Class<?>[]{AdsManager.class, DBProxy.class, FileUtil.class,
                SharedPreferenceUtil.class, FavouriteObservable.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        Glide.tearDown();
    }

    /** Runs the main looper, its clock going on, until the condition holds, failing after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** The RecyclerView of the album grid on the launcher's tab; instantiateItem hands back its fragment. */
    public static RecyclerView grid(ViewPager pager, int position) {
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        return (RecyclerView) ((ViewGroup) page.getView().findViewById(R.id.grid)).getChildAt(0);
    }

    /** An address where nothing answers. */
    public static String deadAddress() throws IOException {
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        socket.close();
        return "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }

    public static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** Serves each path's bytes on 127.0.0.1, 404 for any other path; returns the started server. */
    public static HttpServer serve(final Map<String, byte[]> bodies) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = bodies.get(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            OutputStream out = exchange.getResponseBody();
            if (body != null) {
                out.write(body);
            }
            out.close();
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }
}
