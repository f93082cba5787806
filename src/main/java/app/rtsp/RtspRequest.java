/*
 * Holds one outgoing RTSP request (method, URI, version and a header map) and renders it with
 * toString as the exact text written to the socket. RtspClient fills CSeq and Session through
 * setHeader before sending.
 */
package app.rtsp;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class RtspRequest {

    public RtspRequest(RtspMethod method,Uri requestUri,RtspVersion version) throws NullPointerException {
        // 初期化
        this.method = null;
        this.uri = null;
        this.version = null;
        this.headers = new HashMap<String, String>();
        this.body = null;
        this.contentType = null;

        // Fields are assigned only after all three arguments pass the null checks.
        if (method == null) { throw new NullPointerException("Request: method is null"); }
        if (requestUri == null) { throw new NullPointerException("Request: uri is null"); }
        if (version == null) { throw new NullPointerException("Request: version is null"); }

        // 初期化
        this.method = method;
        this.uri = requestUri;
        this.version = version;
    }
    public void setHeader(String name, String value) {
        headers.put(name, value);
    }
    public int getCSeq() {
        String cseq = getHeader("CSeq");
        // A present but non-numeric CSeq makes parseInt throw NumberFormatException; an absent or
        // empty one gives -1.
        if (cseq != null && 0 < cseq.length()) { return Integer.parseInt(cseq); }
        return -1;
    }
    /**
     * Lookup is exact and case-sensitive, so 'cseq' and 'CSeq' are different headers.
     */
    public String getHeader(String name) { if (headers.containsKey(name)) { return headers.get(name); } return null; }

    public RtspMethod getMethod() { return method; }

    public String getSession() { return getHeader("Session"); }

    @Override
    public String toString() {
        StringBuilder parseBuild, temp = new StringBuilder();

        // request line:
        temp.append(method.toString() + " " + uri.toString() + " " + version + "\r\n");

        // headers:
        for (Map.Entry<String, String> en : headers.entrySet()) {
            // HashMap gives no fixed header order; when a body is set, any header whose name
            // starts with 'Content' is left out and replaced below.
            if (body != null && en.getKey().startsWith("Content")) {
                // Content系ヘッダーは後で付与
            } else {
                temp.append(en.getKey() + ": " + en.getValue() + "\r\n");
            }
        }

        if (body != null) {
            temp.append("Content-Type: " + (contentType == null ? "text/plain" : contentType) + "\r\n");
            // The length counts the body's bytes in the platform charset, e.g. body 'abc' gives
            // Content-Length: 3.
            temp.append("Content-Length: " + body.getBytes().length + "\r\n");
        }

        parseBuild = temp;

        // body:
        parseBuild.append("\r\n");

        if (body != null) {
            parseBuild.append(body);
        }
        return parseBuild.toString();
    }

    //メソッド
    RtspMethod method = null;
    //URL
    Uri uri = null;
    //RTSPバージョン
    RtspVersion version = null;
    //ヘッダー
    HashMap<String, String> headers = new HashMap<String, String>();
    //ボディ
    String body = null;
    //コンテントタイプ
    String contentType = null;

}
