package com.samsung.player.element.lfd.weather.network;

import android.content.Context;
import android.graphics.Bitmap;

import app.media.BitmapRequest;
import app.media.DeviceException;
import app.media.Response;
import app.media.TextRequest;

/**
 * Singleton that wraps text and bitmap requests so both report back through one listener, each
 * callback carrying the URL the request was made for.
 */
public class NetworkManager {

    private static NetworkManager instance = null;
    private static final Object GET_INSTANCE_LOCK = new Object();

    public static NetworkManager getInstance() {

        // The null check and the creation happen under one lock, so concurrent first callers all
        // get the same instance.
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
     * the DeviceException is dropped.
     */
    public void addGetRequest(
            final String url,
            final NetworkResponseListener networkResponseListener,
            Context context) {

        TextRequest textRequest = new TextRequest(url, new Response.ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                networkResponseListener.onNetworkResponse(url, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(DeviceException error) {
                networkResponseListener.onNetworkError(url);
            }
        });

        WeatherDataDownloader.getInstance(context).addToRequestQueue(textRequest);
    }

    /**
     * Works like addGetRequest, except the response passed on is a Bitmap.
     */
    public void addImageDownloadRequest(
            final String imageLinkUrl,
            final NetworkResponseListener networkResponseListener,
            Context context) {

        BitmapRequest bitmapRequest =
                new BitmapRequest(
                        imageLinkUrl,
                        new Response.ResponseListener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap bitmap) {
                                networkResponseListener.onNetworkResponse(imageLinkUrl, bitmap);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(DeviceException error) {
                                networkResponseListener.onNetworkError(imageLinkUrl);
                            }
                        }
                );

        WeatherDataDownloader.getInstance(context).addToRequestQueue(bitmapRequest);
    }

    /**
     * Callers tell responses apart by url. The response is a String or a Bitmap, depending on
     * which method queued the request.
     */
    public interface NetworkResponseListener {
        void onNetworkResponse(String url, Object response);
        void onNetworkError(String url);
    }
}
