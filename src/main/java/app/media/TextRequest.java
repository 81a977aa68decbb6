package app.media;

import java.io.UnsupportedEncodingException;

public final class TextRequest extends Request<String> {
  private final Response.ResponseListener<String> callback;

  public TextRequest(String url, Response.ResponseListener<String> callback, Response.ErrorListener errorListener) {
    super(url, errorListener);

    this.callback = callback;
  }

  @Override
  public final Response<String> parseNetworkResponse(Response2 response) {
    String parsed;
    try {
      parsed = new String(response.data, Response2.parseCharset(response.headers));
    } catch (UnsupportedEncodingException e) {
      parsed = new String(response.data);
    }
    Cache.Entry cacheEntry = Response2.parseCacheHeaders(response);
    return new Response<>(parsed, cacheEntry);
  }

  @Override
  public final void deliverResponse(String response) {
    callback.onResponse((String) response);
  }
}
