/*
 * Stand-in for Android's android.net.http.AndroidHttpClient, which the Android version that runs
 * the app here lacks. Only newInstance, as VolleyHelper calls it; it hands on to Apache
 * httpclient 4.5.
 */
package android.net.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

public final class AndroidHttpClient {

    private AndroidHttpClient() {
    }

    public static HttpClient newInstance(String userAgent) {
        return HttpClientBuilder.create().setUserAgent(userAgent).build();
    }
}
