package app.media;

import java.io.IOException;
import java.util.Map;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpStack;

import org.apache.http.HttpResponse;

/**
 * Single-method interface; each implementation decides how a request is actually sent.
 */
public interface HttpExecutor extends HttpStack {

    /**
     * Performs the specified request.
     * @param request Request to perform
     * @param additionalHeaders Additional headers to be sent together with the
     * request's own headers
     * @return The resulting {@link HttpResponse}
     */
    HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
        throws IOException, AuthFailureError;
}
