/*
 * Carries out Volley requests over HttpURLConnection and returns the result as an Apache
 * HttpResponse. performRequest merges the request and extra headers, opens a connection with the
 * request's timeout, and wraps the status line, body stream and response headers; toHttpEntity
 * supplies the body, and sneakyThrow lets any checked exception escape a method that declares
 * none.
 */
package app.media;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpStack;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

public final class HttpUrlConnectionStack implements HttpStack {

    private final RequestHandler responseFactory;
    private final SSLSocketFactory sslSocketFactory;

    public HttpUrlConnectionStack() {
        this(null);
    }

    private HttpUrlConnectionStack(RequestHandler response) {
        sslSocketFactory = null;
        responseFactory = null;
    }

    @Override
    public final HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) {
        try {
            String url = request.getUrl();
            // The request's headers go in first so that a key also present in additionalHeaders takes the
            // additional value.
            Map<String, String> map = new HashMap<String, String>();
            map.putAll(request.getHeaders());
            map.putAll(additionalHeaders);
            URL parsedUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) parsedUrl.openConnection();
            // The one timeout bounds both connecting and each read.
            int timeoutMs = request.getTimeoutMs();
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            boolean hasInit = "https".equals(parsedUrl.getProtocol());
            Iterator<String> iterator = map.keySet().iterator();
            String str2;
            while(iterator.hasNext()){
                str2 = iterator.next();
                connection.addRequestProperty(str2, map.get(str2));
            }
            // Every request is sent as GET with no body.
            connection.setRequestMethod("GET");
            // getResponseCode connects and returns -1 when the reply is not valid HTTP.
            if (connection.getResponseCode() == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }
            // The protocol version is always reported as HTTP/1.1.
            StatusLine responseStatus = new BasicStatusLine(new ProtocolVersion("HTTP", 1, 1),
                    connection.getResponseCode(), connection.getResponseMessage());
            BasicHttpResponse basicHttpResponse = new BasicHttpResponse(responseStatus);
            HttpEntity entity = toHttpEntity(connection);
            basicHttpResponse.setEntity(entity);
            Iterator<Map.Entry<String, List<String>>> iterator2 = connection.getHeaderFields().entrySet().iterator();
            while(iterator2.hasNext()){
                Map.Entry<String, List<String>> entry = iterator2.next();
                // The null key holds the status line; for a repeated header such as two Set-Cookie
                // lines only the first value is kept.
                if (entry.getKey() != null) {
                    Header header = new BasicHeader(entry.getKey(), entry.getValue().get(0));
                    basicHttpResponse.addHeader(header);
                }

            }
            return basicHttpResponse;
        } catch (Throwable thrown) {
            // The original throwable reaches Volley unchanged, not wrapped.
            throw sneakyThrow(thrown);
        }
    }

    private static HttpEntity toHttpEntity(HttpURLConnection connection) {
        BasicHttpEntity entity = new BasicHttpEntity();
        InputStream inputStream;
        try {
            // getInputStream throws for error statuses such as 404, so the error stream becomes
            // the body instead.
            inputStream = connection.getInputStream();
        } catch (IOException ioexception) {
            inputStream = connection.getErrorStream();
        }
        entity.setContent(inputStream);
        entity.setContentLength(connection.getContentLength());
        entity.setContentEncoding(connection.getContentEncoding());
        entity.setContentType(connection.getContentType());
        return entity;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased and does nothing at runtime, and the RuntimeException return type
        // lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

    public interface RequestHandler {
        NetworkResponse handle(Request<?> request);
    }
}
