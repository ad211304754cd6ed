/*
 * Builds one HTTP request, sends it through the shared Volley queue and reports the outcome to a
 * listener; it also holds static Gson helpers to turn objects into text and back. A caller chains
 * init, setUrl, put and the flags, then calls run for GET or runPost for POST. send builds the
 * StringRequest and, with the cache on, stores each successful body under a key made from URL and
 * parameters. On failure, send turns the Volley error into a readable message or replays the
 * stored body. Requests are not retried and skip Volley's own cache.
 */
package com.alverio.ictusocial.volley;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alverio.ictusocial.R;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import com1.util.Var;

/**
 * One request to the server through the shared Volley queue. The listener is called on the main
 * thread, with a readable error whenever the content is null; with the cache on, the last good
 * answer of the same request comes back when the network fails.
 */
public class Json {
    public static final String TAG = Json.class.getName();
    private static final String CACHE = "JSON_CACHE_";
    /**
     * Fields marked final, transient or static are skipped both when writing and when reading
     * JSON.
     */
    private static final Gson GSON = new GsonBuilder()
            .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC).create();

    private final Context context;
    /**
     * Insertion order is kept, so the same puts in the same order always give the same query
     * string and cache key.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    private String url;
    private boolean isCache, isDebug;
    private int timeout = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
    private JsonListener listener;

    private Json(Context context) {
        this.context = context;
    }

    public static Json init(Context context) {
        return new Json(context);
    }

    public Json setUrl(String url) {
        this.url = url;
        return this;
    }

    public Json put(String key, Object value) {
        // A null value becomes empty text, because both the query string and the form body take
        // strings only.
        params.put(key, value == null ? "" : String.valueOf(value));
        return this;
    }

    public Json setIsCache(boolean isCache) {
        this.isCache = isCache;
        return this;
    }

    public Json setDebug(boolean isDebug) {
        this.isDebug = isDebug;
        return this;
    }

    public Json setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public Json setListener(JsonListener listener) {
        this.listener = listener;
        return this;
    }

    /** GET, with the parameters in the query string. */
    public void run() {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        // run puts the parameters in the URL. Volley reads getParams only for POST and PUT bodies,
        // so a GET sends no body.
        send(Request.Method.GET, builder.build().toString(), null);
    }

    /** POST, with the parameters as a form. */
    public void runPost() {
        // With a null tag, the request cannot be cancelled through cancel(tag).
        runPost(null);
    }

    public void runPost(String tag) {
        send(Request.Method.POST, url, tag);
    }

    /** Cancels every pending request of the shared queue sent with this tag. */
    public void cancel(String tag) {
        AppController.getInstance().getRequestQueue().cancelAll(tag);
    }

    private void send(int method, final String requestUrl, String tag) {
        // The key joins the prefix, the URL and the map's text, for example JSON_CACHE_ followed
        // by the URL and {a=1, b=2}, so different parameter values are cached apart.
        final String cacheKey = CACHE + requestUrl + params;
        if (isDebug) {
            Log.d(TAG, (method == Request.Method.GET ? "GET " : "POST ") + requestUrl + " " + params);
        }
        StringRequest request = new StringRequest(method, requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (isDebug) {
                    Log.d(TAG, requestUrl + " -> " + response);
                }
                if (isCache) {
                    // Every successful body is stored, whatever its content says, and replaces the
                    // previous copy under that key.
                    Var.save(context, cacheKey, response);
                }
                if (listener != null) {
                    listener.onFinishLoadJson(null, response, requestUrl);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String message = errorMessage(error);
                Log.d(TAG, requestUrl + " error: " + message);
                // When a stored body exists, it is passed as content with a null error, so the
                // caller handles it like a fresh success. Without one, the message goes out with
                // null content.
                String cached = isCache ? Var.get(context).getString(cacheKey, null) : null;
                if (listener != null) {
                    listener.onFinishLoadJson(cached == null ? message : null, cached, requestUrl);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley builds the POST form body from this map.
                return params;
            }
        };
        // Zero retries: the request fails after one timeout of the set length instead of being
        // sent again.
        request.setRetryPolicy(new DefaultRetryPolicy(timeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley's HTTP cache is off, so the stored-body fallback is the only caching.
        request.setShouldCache(false);
        if (tag != null) {
            request.setTag(tag);
        }
        // getInstance returns non-null here only once AppController.onCreate has run.
        AppController.getInstance().getRequestQueue().add(request);
    }

    private String errorMessage(VolleyError error) {
        // Connection loss and timeout are checked first. Other errors that carry a response add
        // its status code, such as " (500)" after the server error text. Anything else falls back
        // to the network message.
        if (error instanceof NoConnectionError) {
            return Var.getString(context, R.string.error_network);
        }
        if (error instanceof TimeoutError) {
            return Var.getString(context, R.string.error_timeout);
        }
        if (error.networkResponse != null) {
            return Var.getString(context, R.string.error_server) + " (" + error.networkResponse.statusCode + ")";
        }
        return Var.getString(context, R.string.error_network);
    }

    /** Gson text of the object, leaving out final, transient and static fields; null on failure. */
    public static String toJson(Object object) {
        try {
            return GSON.toJson(object);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> T fromJson(Json json, String content, Class<T> type) {
        return fromJson(json, content, (Type) type);
    }

    /** The parsed object, or null when the text is missing or is not of that type. */
    public static <T> T fromJson(Json json, String content, Type type) {
        try {
            // Null content makes Gson return null. Malformed text or the wrong shape throws a
            // JsonSyntaxException, a RuntimeException that the catch below turns into null.
            return GSON.fromJson(content, type);
        } catch (RuntimeException e) {
            Log.d(TAG, "fromJson: " + e.getMessage());
            return null;
        }
    }

    public interface JsonListener {
        void onFinishLoadJson(String error, String content, String url);
    }
}
