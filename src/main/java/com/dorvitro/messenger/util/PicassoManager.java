/*
 * Keeps one Picasso instance per session key, each with its own cached thread pool. Each also has
 * an OkHttp client whose 50 MB disk cache sits in a folder under the app cache directory, named by
 * the session value. getPicasso builds a pair on first use and returns the stored one after that.
 * releaseSession and releaseAll shut down the pool and Picasso and close the cache. The two maps
 * are shared state, touched only through the synchronized public methods, and they share keys:
 * cacheBySession gets its entry while the pair for the same key is being built.
 */
package com.dorvitro.messenger.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Pair;

import com.dorvitro.entity.Session;
import com.dorvitro.messenger.util.config.HttpClientFactory;
import com.dorvitro.messenger.util.sustain.LogType;
import com.dorvitro.messenger.util.sustain.SustainingLogger;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class PicassoManager {

    /**
     * Keyed by session.getKeyValue(); the executor is kept beside Picasso so that it can be shut
     * down at release.
     */
    private final Map<String, Pair<Picasso, ExecutorService>> picassoBySession = new HashMap<>();
    private final Map<String, Cache> cacheBySession = new HashMap<>();
    private final SustainingLogger logger;
    public PicassoManager(final SustainingLogger logger) {
        this.logger = logger;
    }
    /**
     * The context is used only when the pair for this key is first created.
     */
    public synchronized Picasso getPicasso(Context context, Session session) {
        Pair<Picasso, ExecutorService> pair = picassoBySession.get(session.getKeyValue());
        if (pair == null) {
            pair = createPicassoPair(context, session);
            picassoBySession.put(session.getKeyValue(), pair);
        }
        return pair.first;
    }

    public synchronized void releaseSession(Session session) {
        shutdownSession(session.getKeyValue());
    }

    public synchronized void releaseAll() {
        // Iterates over a copy of the keys because shutdownSession removes entries from the map.
        for (String key : new ArrayList<>(picassoBySession.keySet())) {
            shutdownSession(key);
        }
    }

    private Pair<Picasso, ExecutorService> createPicassoPair(Context context, Session session) {
        ExecutorService executorService = Executors.newCachedThreadPool();
        // DiscardPolicy drops tasks handed to the pool after shutdown instead of throwing
        // RejectedExecutionException.
        if (executorService instanceof ThreadPoolExecutor) {
            ((ThreadPoolExecutor) executorService).setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy());
        }
        // RGB_565 as the default bitmap config halves pixel memory compared with ARGB_8888, and
        // failed loads are reported to the sustaining logger.
        Picasso picasso = new Picasso.Builder(context)
                .executor(executorService)
                .downloader(new OkHttp3Downloader(createOkHttpClient(context, session)))
                .defaultBitmapConfig(Bitmap.Config.RGB_565)
                .listener((picasso1, uri, e) -> {
                    logImageFailure(picasso1, uri, e);
                })
                .build();

        return new Pair<>(picasso, executorService);
    }

    private void logImageFailure(Picasso picasso, Uri uri, Exception e) {
        String msg = "Image Loading Fail : " + uri + " / " + e.getMessage();
        logger.log(LogType.IMAGE_FAILURE, msg);
    }

    private OkHttpClient createOkHttpClient(Context context, Session session) {
        // 50 * 1024 * 1024 is 52,428,800 bytes, and the leading "/" in the child name still places
        // the folder inside the cache directory. The cache is recorded so that shutdownSession can
        // close it.
        Cache cache = new Cache(new File(context.getCacheDir(), "/" + session.getValue()), 50 * 1024 * 1024);
        cacheBySession.put(session.getKeyValue(), cache);
        return HttpClientFactory.createClient(true, null, session.getKeyValue())
                .newBuilder()
                .cache(cache)
                .build();
    }

    private void shutdownSession(String sessionKey) {
        Pair<Picasso, ExecutorService> pair = picassoBySession.get(sessionKey);
        // An unknown or already released key does nothing, so releasing a session twice has no
        // further effect.
        if (pair == null) {
            return;
        }
        pair.second.shutdown();
        pair.first.shutdown();
        picassoBySession.remove(sessionKey);
        Cache cache = cacheBySession.remove(sessionKey);
        if (cache != null) {
            try {
                cache.close();
            } catch (IOException ignored) {
                // Nothing more to release for this session.
            }
        }
    }
}
