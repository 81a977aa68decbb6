/*
 * Volley request that decodes the response body as a string and hands it to a single listener.
 */
package app.media;

import java.io.UnsupportedEncodingException;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public final class TextRequest extends Request<String> {
  private final Response.Listener<String> callback;

  public TextRequest(String url, Response.Listener<String> callback, Response.ErrorListener errorListener) {
    super(url, errorListener);

    this.callback = callback;
  }

  @Override
  public final Response<String> parseNetworkResponse(NetworkResponse response) {
    String parsed;
    try {
      // The charset comes from the Content-Type header; Volley's parser falls back to ISO-8859-1
      // when the header names none.
      parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
    } catch (UnsupportedEncodingException e) {
      // If the named charset is unsupported, the bytes are decoded with the platform default
      // charset instead.
      parsed = new String(response.data);
    }
    // The response's cache headers decide whether Volley's cache keeps this parsed result, and for
    // how long.
    Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
    return Response.success(parsed, cacheEntry);
  }

  @Override
  public final void deliverResponse(String response) {
    callback.onResponse(response);
  }
}
