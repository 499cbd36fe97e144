/*
 * Makes Glide fetch GlideUrl models through an OkHttp client whose network interceptor wraps each
 * response body in ProgressResponseBody. As the body is read, every chunk calls update with the
 * running byte count. update looks up the listener that expect registered for that URL, throttles
 * by the listener's granularity, and posts onProgress to the main thread. The static maps are
 * shared by all downloads; forget removes both entries for a URL.
 */
package com.belbelia.glide.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Sends Glide's URL downloads through OkHttp with an interceptor that reports the bytes read of
 * each URL that a listener expects. Registered in the manifest as a GlideModule.
 */
public class ProgressAppGlideModule implements GlideModule {

    /**
     * Keyed by the request URL as OkHttp prints it, so the string given to expect must match that
     * form. The maps are concurrent because network threads read them while expect and forget run
     * elsewhere.
     */
    private static final Map<String, UIonProgressListener> LISTENERS = new ConcurrentHashMap<>();
    /**
     * Holds the last reported percentage for each URL and is used only for throttling.
     */
    private static final Map<String, Long> PROGRESSES = new ConcurrentHashMap<>();
    /**
     * update runs on the thread reading the body, so callbacks are posted through this main-thread
     * handler.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public interface UIonProgressListener {
        /**
         * The smallest change, in percent, that is worth a call to onProgress.
         */
        float getGranualityPercentage();

        void onProgress(long bytesRead, long expectedLength);
    }

    /**
     * Registering the same URL again replaces the earlier listener.
     */
    public static void expect(String url, UIonProgressListener listener) {
        LISTENERS.put(url, listener);
    }

    public static void forget(String url) {
        LISTENERS.remove(url);
        PROGRESSES.remove(url);
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        Response response = chain.proceed(request);
                        return response.newBuilder()
                                .body(new ProgressResponseBody(request.url().toString(), response.body()))
                                .build();
                    }
                })
                .build();
        // replace drops Glide's existing GlideUrl-to-InputStream loaders, so URL loads go through
        // this client and its interceptor.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
    }

    private static void update(final String url, final long bytesRead, final long contentLength) {
        final UIonProgressListener listener = LISTENERS.get(url);
        // With no listener there is nothing to report. An unknown length, which OkHttp gives as
        // -1, or a length of zero would break the percentage or divide by zero.
        if (listener == null || contentLength <= 0) {
            return;
        }
        // The percentage is truncated: 512 of 2048 bytes gives 25.
        long percent = bytesRead * 100 / contentLength;
        Long last = PROGRESSES.get(url);
        // The first report passes, and so does 100 percent; otherwise a rise smaller than the
        // granularity is dropped. With granularity 5 and a last value of 25, 28 is skipped and 30
        // is reported.
        if (last != null && percent < 100 && percent - last < listener.getGranualityPercentage()) {
            return;
        }
        // Stored before posting, so the next chunk is compared against this value even if the
        // posted call hasn't run yet.
        PROGRESSES.put(url, percent);
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // The final copies give the main thread the counts from this chunk, not later
                // ones.
                listener.onProgress(bytesRead, contentLength);
            }
        });
    }

    /**
     * Passes the type and length of the wrapped body through and counts bytes as the consumer
     * reads them.
     */
    private static class ProgressResponseBody extends ResponseBody {
        private final String mUrl;
        private final ResponseBody mBody;
        private BufferedSource mSource;

        ProgressResponseBody(String url, ResponseBody body) {
            mUrl = url;
            mBody = body;
        }

        @Override
        public MediaType contentType() {
            return mBody.contentType();
        }

        @Override
        public long contentLength() {
            return mBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Built once and reused, because a second wrapper would restart the count at zero.
            if (mSource == null) {
                mSource = Okio.buffer(new ForwardingSource(mBody.source()) {
                    private long mBytesRead;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long read = super.read(sink, byteCount);
                        // -1 marks the end of the stream and isn't added to the count.
                        if (read != -1) {
                            mBytesRead += read;
                            // A body without a Content-Length reports -1 here, so update returns
                            // early and no progress is shown.
                            update(mUrl, mBytesRead, contentLength());
                        }
                        return read;
                    }
                });
            }
            return mSource;
        }
    }
}
