/*
 * Volley request that downloads an image, decodes the response bytes into a Bitmap on Volley's
 * worker thread, and hands the result to a listener or reports failure to the error listener.
 * parseNetworkResponse builds the result and attaches the cache headers. Volley then passes that
 * result to deliverResponse. Decoding is serialized through one lock shared by every instance.
 */
package app.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

public final class BitmapRequest extends Request {
    private final Response.Listener<Bitmap> listener;
    /**
     * Static, so only one BitmapRequest across the whole app decodes at a time, and only one
     * decoded bitmap at a time is being allocated.
     */
    private static final Object decodeLock = new Object();
    private final int targetWidth;
    private final int targetHeight;
    /**
     * Null here leaves the choice of pixel config to the decoder.
     */
    private final Bitmap.Config preferredConfig;

    public BitmapRequest(String url, Response.Listener<Bitmap> listener, Response.ErrorListener errorListener) {
        super(url, errorListener);
        // Timeouts start at 1000 ms, with at most two retries and a backoff multiplier of 2.0.
        setRetryPolicy(new DefaultRetryPolicy(1000, 2, 2.0F));
        this.listener = listener;
        this.preferredConfig = null;
        this.targetWidth = 0;
        this.targetHeight = 0;
    }

    @Override
    public final Request.Priority getPriority() {
        // The Volley queue dispatches higher-priority requests before these image loads.
        return Priority.LOW;
    }

    @Override
    public final Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
        synchronized(decodeLock) {
            try {
                Bitmap bitmap;
                byte[] data = response.data;
                BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                decodeOptions.inPreferredConfig = preferredConfig;
                // decodeByteArray returns null rather than throwing when the bytes are not a
                // decodable image.
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);

                if (bitmap == null) {
                    ParseError failure = new ParseError(response);
                    return Response.error(failure);
                } else {
                    // The cache entry is built from the response headers, so Volley can store and
                    // reuse the image under those HTTP rules.
                    Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
                    return Response.success(bitmap, entry);
                }
            } catch (OutOfMemoryError outOfMemoryError) {
                // The OutOfMemoryError is caught and turned into a ParseError, so a too-large
                // image reaches the error listener instead of ending the worker thread.
                VolleyLog.e("Caught OOM for %d byte image, url=%s", response.data.length, getUrl());
                ParseError failure = new ParseError(outOfMemoryError);

                return Response.error(failure);
            }
        }
    }

    @Override
    public final void deliverResponse(Object response) {
        // The cast holds because the only success value parseNetworkResponse produces is a Bitmap.
        Bitmap bitmap = (Bitmap)response;
        this.listener.onResponse(bitmap);
    }
}
