/*
 * Sets up process-wide services when the app starts and hands out one Volley request queue and one
 * image loader, each created on its first use. Json reaches the queue through the static instance
 * set in onCreate, so requests work only after the application object exists.
 */
package com.alverio.ictusocial.volley;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.activeandroid.ActiveAndroid;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.firebase.client.Firebase;

/**
 * The application: opens the database, gives Firebase its context, and holds the shared Volley
 * queue and image loader. When the JVM property ictu.server is set (never on a device), every
 * request of the queue goes to that server instead, as http://server/original-host/path?query.
 */
public class AppController extends Application {
    public static final String SERVER_PROPERTY = "ictu.server";
    private static AppController instance;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The database is opened here, before any activity or model query can run.
        ActiveAndroid.initialize(this);
        Firebase.setAndroidContext(this);
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // The property is read only once, when the queue is first built; setting it later
            // leaves the existing queue unchanged.
            final String server = System.getProperty(SERVER_PROPERTY);
            // Without the property, Volley chooses its default network stack. With it, a HurlStack
            // rewrites each URL before connecting.
            requestQueue = Volley.newRequestQueue(this, server == null ? null : new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return rewrite(server, originalUrl);
                }
            }));
        }
        return requestQueue;
    }

    /** http(s)://host/path?query becomes server/host/path?query. */
    public static String rewrite(String server, String url) {
        int start = url.indexOf("://");
        return start < 0 ? url : server + "/" + url.substring(start + 3);
    }

    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // sizeOf is not overridden, so this LruCache counts entries, not bytes, and keeps
                // at most 40 bitmaps whatever their size.
                private final LruCache<String, Bitmap> cache = new LruCache<>(40);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }
}
