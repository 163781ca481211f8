/*
 * Creates a Picasso image loader whose downloads go through a session-authenticated OkHttpClient
 * with a 5 MB disk cache per session. createHttpClient takes a client from
 * HttpClientFactory.createClientForSession and adds the cache to it. createPicasso pairs that
 * client with a cached thread pool that drops rejected tasks.
 */
package com.dorvitro.profile.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.dorvitro.entity.Session;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class PicassoFactory {

    /////////////////////////////////////////////////////
    // OkHttpClient
    /////////////////////////////////////////////////////

    private static OkHttpClient createHttpClient(Context context, Session session) {
        // The cache directory is named after the session value, so each session keeps its own
        // cached images apart from the others.
        File cacheDirectory = new File(context.getCacheDir(), "/" + session.getValue());
        
        // This needs createClientForSession to return a client; if it returns null, calling
        // newBuilder throws a NullPointerException.
        return HttpClientFactory.createClientForSession(true, null, session).newBuilder()
                .cache(new Cache(cacheDirectory, 5 * 1024 * 1024))
                .build();
    }
    
    /////////////////////////////////////////////////////
    // Picasso
    /////////////////////////////////////////////////////
    
    public static Picasso createPicasso(Context context, Session session) {
         ExecutorService executor = Executors.newCachedThreadPool();

        // Executors.newCachedThreadPool returns a ThreadPoolExecutor, so this branch runs, and
        // tasks rejected after shutdown are dropped silently instead of throwing.
        if (executor instanceof ThreadPoolExecutor) {
            ((ThreadPoolExecutor) executor).setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy());
        }
        
        return new Picasso.Builder(context)
                .executor(executor)
                .downloader(new OkHttp3Downloader(createHttpClient(context, session)))
                .defaultBitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

}
