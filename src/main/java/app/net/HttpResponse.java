/*
 * Holds the status code, body text and header map of one HTTP exchange; the body is read only for
 * a 200 answer.
 */
package app.net;

import java.util.List;
import java.util.Map;

public class HttpResponse {
    private int statusCode;
    private String body;
    private Map<String, List<String>> headers;

    public HttpResponse(int statusCode, String body, Map<String, List<String>> headers) {
        this.statusCode = statusCode;
        this.body = body;
        this.headers = headers;
    }

    /**
     * Returns null when no header map was given or the name is absent.
     */
    public List<String> getHeaderValues(String name) {
        if (headers != null) {
            return headers.get(name);
        }

        return null;
    }

    public String getBody() {
        return body;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
