/*
 * Implements Volley's HttpStack on top of an Apache HttpClient, sending each request as an HTTP
 * GET to the request's URL. The caller's additional headers are applied first, and the request's
 * own headers after them. The connect timeout is fixed, the socket read timeout follows the
 * request, and the raw response goes back to Volley.
 */
package app.media;

import java.io.IOException;
import java.util.Map;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpStack;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Executes requests as HTTP GET through an HttpClient.
 */
public final class HttpClientStack implements HttpStack {
    private HttpClient httpClient;

    public HttpClientStack(HttpClient client) {
        httpClient = client;
    }

    /**
     * setHeader replaces any existing header with the same name.
     */
    private static void addHeaders(HttpUriRequest httpRequest, Map<String, String> headers) {
        for (String key : headers.keySet()) {
            httpRequest.setHeader(key, headers.get(key));
        }
    }

	@Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
        throws IOException, AuthFailureError {
    	HttpUriRequest httpRequest = new HttpGet(request.getUrl());
        addHeaders(httpRequest, additionalHeaders);
        // The request's headers are added last, so they win over additional headers with the same name.
        addHeaders(httpRequest, request.getHeaders());
        HttpParams httpParams = httpRequest.getParams();
    	int timeoutMs = request.getTimeoutMs();
        // Only the read timeout follows the request; e.g. a 2500 ms request timeout gives 5000 ms
        // to connect and 2500 ms per read.
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams, timeoutMs);
        return httpClient.execute(httpRequest);
    }
}
