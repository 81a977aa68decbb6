package app.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapRequest extends Request {
    private final Response.ResponseListener<Bitmap> listener;
    private static final Object decodeLock = new Object();
    private final int targetWidth;
    private final int targetHeight;
    private final Bitmap.Config preferredConfig;

    public BitmapRequest(String url, Response.ResponseListener<Bitmap> listener, Response.ErrorListener errorListener) {
        super(url, errorListener);
        this.retryPolicy = new RetryPolicy(1000, 2, 2.0F);
        this.listener = listener;
        // A null config lets BitmapFactory choose, and the zero sizes leave decoding at full size.
        this.preferredConfig = null;
        this.targetWidth = 0;
        this.targetHeight = 0;
    }

    @Override
    public final Request.Priority getPriority() {
        return Priority.LOW;
    }

    @Override
    public final Response<Bitmap> parseNetworkResponse(Response2 response) {
        // The static lock allows only one decode at a time across all requests, bounding peak
        // memory.
        synchronized(decodeLock) {
            try {
                Bitmap bitmap;
                byte[] data = response.data;
                BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                decodeOptions.inPreferredConfig = preferredConfig;
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);

                // A null bitmap means the bytes did not decode as an image and becomes an error
                // response.
                if (bitmap == null) {
                    ChainedException failure = new ChainedException(response);
                    return new Response<>(failure);
                } else {
                    Cache.CacheEntry entry = Response2.parseCacheHeaders(response);
                    return new Response<>(bitmap, entry);
                }
            } catch (OutOfMemoryError outOfMemoryError) {
                AppLog.logError("Caught OOM for %d byte image, url=%s", response.data.length, this.url);
                ChainedException failure = new ChainedException(outOfMemoryError);

                return new Response<>(failure);
            }
        }
    }

    @Override
    public final void deliverResponse(Object response) {
        Bitmap bitmap = (Bitmap)response;
        this.listener.onResponse(bitmap);
    }
}
