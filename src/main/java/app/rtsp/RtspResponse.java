/*
 * Parses one RTSP reply from a stream: the status line, then 'Name: value' headers up to a blank
 * line, then a body only when Content-Length is present and non-zero. toString renders the parsed
 * reply back in the same form as RtspRequest.
 */
package app.rtsp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class RtspResponse{
    
    protected RtspResponse(InputStream istream) throws RtspException{
        // 初期化
        version = null;
        status = null;
        headers = new HashMap<String, String>();
        body = null;
        contentType = null;
        // Integer.MAX_VALUE stands for no Content-Length header seen; a blank line then ends
        // parsing with body left null.
        contentLength = Integer.MAX_VALUE;
    	
        // ストリーム読み込み
        try {
            int bodyLen = 0;
            String line = null;
            boolean isBody = false;

            // 1行ずつ読み込み
            while ((line = readLine(istream)) != null) {

                // The first line read is taken as the status line: version from the first
                // space-separated field, code from the second, reason from the third or empty. A
                // malformed line throws IllegalArgumentException or NumberFormatException, which
                // the IOException catch below does not convert.
                if (version == null) {
                    // ステータスライン 例: RTSP/1.0 200 OK
                    String[] statement = line.split(" ", -1);

                    // RTSPバージョン
                    version = new RtspVersion(statement[0]);
                    // ステータスコード
                    status = new RtspStatus(Integer.parseInt(statement[1].trim()),
                            statement.length > 2 ? statement[2].trim() : "");
                    // ヘッダへ
                    continue;
                } else if (line.length() == 0) {
                    // 空行でヘッダー終了
                    if (contentLength == 0 || contentLength == Integer.MAX_VALUE) {
                        // ボディなし or 取得出来ない。処理はここまで。
                        break;
                    }
                    // Once in the body, a blank line skips this and is appended below as an empty
                    // line worth 2 bytes.
                    if (!isBody) {
                        // ボディへ移行
                        body = "";
                        isBody = true;
                        continue;
                    }
                }

                // Lines arrive without CR LF, so 2 is added back per line; with Content-Length 10,
                // body 'abc' then 'def' counts 5, then 10, and stops.
                if (isBody) {
                    // ボディ行
                    body += line + "\r\n";
                    bodyLen += line.getBytes().length;
                    bodyLen += 2; //CRLF

                    if (bodyLen >= contentLength) {
                        // ボディ取得完了
                        break;
                    }
                } else {
                    // ヘッダー行
                    String[] headerLines = line.split(":");
                    // Only a line with exactly one ':' is stored, trimmed on both sides; a
                    // repeated name overwrites the earlier value.
                    if (headerLines.length == 2) {
                        // ヘッダーに追加
                        headers.put(headerLines[0].trim(), headerLines[1].trim());

                        // Content-Length
                        if (headerLines[0].trim().equals("Content-Length")) {
                            //  ボディサイズ
                            contentLength = Integer.parseInt(headerLines[1].trim());
                        }
                    }
                }


            }

        } catch (IOException e) {
            throw new RtspException("RTSPレスポンス 読み込みエラー [" + e + "]");
        }
    }
    /**
     * Reads one line, without its CR LF, a byte at a time, so that what follows the response
     * (interleaved data on the same connection) stays in the stream. Null at the end of the
     * stream.
     */
    private static String readLine(InputStream istream) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int c;
        while ((c = istream.read()) != '\n') {
            if (c < 0) {
                // A last line without a newline is still returned; null only when nothing was
                // read.
                return bytes.size() == 0 ? null : bytes.toString();
            }
            bytes.write(c);
        }
        String line = bytes.toString();
        // A bare LF also ends a line; a trailing CR is dropped when present.
        return line.endsWith("\r") ? line.substring(0, line.length() - 1) : line;
    }

    public static RtspResponse parse(InputStream in) throws RtspException {
        return new RtspResponse(in);
    }
    public String getBody() { return body; }

    public String getHeader(String name) { if (headers.containsKey(name)) { return headers.get(name); } return null; }

    public String getSession() { return getHeader("Session"); }

    public RtspStatus getStatus() { return status; }

    @Override
    public String toString() {
        StringBuilder temp = new StringBuilder();

        // response line:
        temp.append(version.toString() + " " + status.toString() + "\r\n");

        // headers:
        for (Map.Entry<String, String> en : headers.entrySet()) {
            // As in RtspRequest, stored Content headers are replaced by a recomputed Content-Type,
            // defaulting to text/plain, and Content-Length whenever a body exists.
            if (body != null && en.getKey().startsWith("Content")) {} else {
                temp.append(en.getKey() + ": " + en.getValue() + "\r\n");
            }
        }

        if (body != null) {
            temp.append("Content-Type: " + (contentType == null ? "text/plain" : contentType) + "\r\n");
            temp.append("Content-Length: " + body.getBytes().length + "\r\n");
        }

        // body
        temp.append("\r\n");
        if (body != null) {
            temp.append(body);
        }
        return temp.toString();
    }

    //RTSPバージョン
    RtspVersion version = null;
    //RTSPステータスコード
    RtspStatus status = null;
    //ヘッダー
    HashMap<String, String> headers = new HashMap<String, String>();
    //ボディ
    String body = null;
    //コンテントタイプ
    String contentType = null;
    //コンテントの長さ
    int contentLength = Integer.MAX_VALUE;

}
