package app.media;

import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * Single-method interface; each implementation decides how a request is actually sent.
 */
public interface HttpExecutor {

    /**
     * Performs the specified request.
     * @param request Request to perform
     * @param additionalHeaders Additional headers to be sent together with the
     * request's own headers
     * @return The resulting {@link HttpResponse}
     */
    HttpResponse execute(Request<?> request, Map<String, String> additionalHeaders);
}
