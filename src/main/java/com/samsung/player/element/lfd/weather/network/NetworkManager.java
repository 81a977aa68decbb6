/*
 * Wraps Volley requests for text and image downloads so that callers get results through one
 * two-method listener keyed by URL. getInstance returns a single shared instance, created lazily
 * under a lock. Each add method builds a TextRequest or BitmapRequest whose success and error
 * callbacks forward to the caller's listener, then queues it on the shared WeatherDataDownloader
 * queue. Both kinds of result arrive through onNetworkResponse as an Object, a String for text and
 * a Bitmap for images, so the listener tells them apart by URL or by type.
 */
package com.samsung.player.element.lfd.weather.network;

import android.content.Context;
import android.graphics.Bitmap;

import app.media.BitmapRequest;
import app.media.TextRequest;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class NetworkManager {

    private static NetworkManager instance = null;
    private static final Object GET_INSTANCE_LOCK = new Object();

    public static NetworkManager getInstance() {

        // The lock makes the null check and the creation one step, so two threads calling at once
        // still get the same instance.
        synchronized(GET_INSTANCE_LOCK) {

            if(instance == null) {
                instance = new NetworkManager();
            }

            return instance;
        }
    }

    private NetworkManager() {

    }

    /**
     * On success the listener gets the raw response string. On failure it gets only the URL, and
     * the VolleyError is dropped.
     */
    public void addGetRequest(
            final String url,
            final NetworkResponseListener networkResponseListener,
            Context context) {

        TextRequest textRequest = new TextRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                networkResponseListener.onNetworkResponse(url, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                networkResponseListener.onNetworkError(url);
            }
        });

        // The context only matters the first time the downloader is created; later calls reuse the
        // queue built from that first context.
        WeatherDataDownloader.getInstance(context).addToRequestQueue(textRequest);
    }

    public void addImageDownloadRequest(
            final String imageLinkUrl,
            final NetworkResponseListener networkResponseListener,
            Context context) {

        BitmapRequest bitmapRequest =
                new BitmapRequest(
                        imageLinkUrl,
                        new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap bitmap) {
                                networkResponseListener.onNetworkResponse(imageLinkUrl, bitmap);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                networkResponseListener.onNetworkError(imageLinkUrl);
                            }
                        }
                );

        WeatherDataDownloader.getInstance(context).addToRequestQueue(bitmapRequest);
    }

    public interface NetworkResponseListener {
        void onNetworkResponse(String url, Object response);
        void onNetworkError(String url);
    }
}
