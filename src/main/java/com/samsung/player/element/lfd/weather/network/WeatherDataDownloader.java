/*
 * Holds one process-wide Volley RequestQueue that NetworkManager feeds with text and image
 * requests. The first getInstance call stores its context in a static field and builds the queue
 * from that context's application context; contexts passed on later calls are ignored.
 */
package com.samsung.player.element.lfd.weather.network;

import android.content.Context;

import app.media.VolleyHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

public class WeatherDataDownloader {
    
    private static final Object REQUEST_QUEUE_LOCK = new Object();
    private static WeatherDataDownloader mInstance;
    private static Context mCtx;
    private RequestQueue mRequestQueue;

    private WeatherDataDownloader(Context context) {
        // setContext has to run first, because getRequestQueue builds the queue from mCtx.
        setContext(context);
        mRequestQueue = getRequestQueue();
    }

    private static void setContext(Context context) {
        
        mCtx = context;
        
    }

    static synchronized WeatherDataDownloader getInstance(Context context) {
        
            if (mInstance == null) {
                mInstance = new WeatherDataDownloader(context);
            }

            return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // getApplicationContext() is key, it keeps you from leaking the
            // Activity or BroadcastReceiver if someone passes one in.
            
                mRequestQueue = VolleyHelper.newRequestQueue(mCtx.getApplicationContext());
            
        }
        return mRequestQueue;
    }

    <T> void addToRequestQueue(Request<T> req) {
        
        // Adds are guarded by this separate lock, not by the class lock that getInstance uses.
        synchronized(REQUEST_QUEUE_LOCK) {
            getRequestQueue().add(req);
        }
    }
}
