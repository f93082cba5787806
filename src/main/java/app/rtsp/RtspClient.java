/*
 * Speaks RTSP 1.0 over one TCP connection, then reads the interleaved RTP data that follows on the
 * same socket into an InterleavedBuffer. describe must come before setup, which looks up its track
 * URLs; play then starts the stream, and readInterleavedData blocks reading until the stream ends,
 * a read fails or close is called from another thread. send stamps each request with the next CSeq
 * and the held session id, and the session field is refreshed from every DESCRIBE, SETUP and PLAY
 * reply. The stopped flag, read and written under this object's lock, tells the reader that the
 * end of reading was requested.
 */
package app.rtsp;

import android.net.Uri;
import android.util.Log;

import app.support.DebugLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

/**
 * RTSP over TCP（インターリーブ）クライアント
 */
public class RtspClient {
    /**
     * Set before the socket opens; if the connection fails, only socket stays null.
     */
    Uri uri = null;
    /**
     * Receives every chunk read after PLAY; close and the end of the read loop each push an empty
     * array into it, so consumers can get the end marker more than once.
     */
    InterleavedBuffer buffer = null;
    Socket socket = null;
    /**
     * Next CSeq value to assign; each request sent without a positive CSeq of its own takes it and
     * increments it.
     */
    int cSeq = 1;
    /**
     * Session id from the latest DESCRIBE, SETUP or PLAY reply, with ';' parameters removed
     * ('12345678;timeout=60' is kept as '12345678'); a reply without Session sets it back to null.
     */
    String session = null;
    /**
     * Control URLs from the DESCRIBE body in SDP order; setup finds tracks only here, so describe
     * must run first.
     */
    ArrayList<String> trackUrls = new ArrayList<String>();
    /**
     * Guarded by this object's lock; set only by close and polled by readInterleavedData between
     * reads.
     */
    boolean stopped = false;

    //region constructor
    //----------------------------------------------------------------------------------
    // コンストラクタ
    //----------------------------------------------------------------------------------
    public RtspClient(Uri uri, InterleavedBuffer queue) {
        // RTSPのURL
        this.uri = uri;
        // RTPヘッダー除去後の受信データバッファ
        this.buffer = queue;

    	try {
            // ソケットオープン
            socket = new Socket(uri.getHost(), uri.getPort());
            // Every blocking read on this socket, the RTSP replies included, throws
            // SocketTimeoutException after 60 000 ms without data.
            socket.setSoTimeout(60000);
        } catch (IOException e) {
            // The object is still created after a connect failure, with socket left unset, and
            // its first request fails with a send error.
            return;
        }
    }
    //endregion

    //region RTSP リクエスト送信
    //----------------------------------------------------------------------------------
    // RTSP リクエスト送信とレスポンス受信
    //----------------------------------------------------------------------------------
    protected RtspResponse send(RtspRequest request) throws RtspException {
        RtspResponse response;
        if (socket == null) {
            // 接続できなかった
            throw new RtspException("RTSP " + request.getMethod().getName() + " Send Error");
        }
        try {
            // getCSeq returns -1 when the header is absent, so only requests without a positive
            // CSeq are numbered here.
            if (request.getCSeq() < 1) {
                // CSeq設定されていない場合は自動設定
                request.setHeader("CSeq", Integer.toString(cSeq++));
            }
            if (this.session != null && request.getSession() == null) {
                // Sessionが設定されていない場合は自動設定
                request.setHeader("Session", session);
            }

            // send request
            new PrintStream(socket.getOutputStream(), true).print(request.toString());
        } catch (IOException ex) {
            // Only getOutputStream can land here: PrintStream reports write errors through
            // checkError instead of throwing.
            throw new RtspException("RTSP " + request.getMethod().getName() + " Send Error");
        }
        // The next reply read is taken to be the one for this request; its CSeq is not compared.
        try {
            // レスポンス受信
            response = RtspResponse.parse(socket.getInputStream());
        } catch (IOException e) {
            throw new RtspException("RTSP " + request.getMethod().getName() + " Recive Error");
        }

		return response;
    }
    //endregion

    //region RTSP DESCRIBE メソッド
    //----------------------------------------------------------------------------------
    // RTSP DESCRIBE メソッド
    //----------------------------------------------------------------------------------
    public void describe() throws RtspException {

        RtspResponse response;
            // アクセス可能なSDPを取得
            RtspRequest request = new RtspRequest(RtspMethod.DESCRIBE, uri, RtspVersion.RTSP_1_0);
            // HTTP header
            request.setHeader("Accept", "application/sdp");

            // send request to target device
            response = send(request);

            // レスポンスチェック
            if (response.getStatus().getCode() != 200) {
                // Any status other than 200, redirects included, fails the call before the session
                // or the track list is touched.
                throw new RtspException("RTSPステータスコードエラー [" + response.getStatus().getCode() + "] [" + response.getStatus().getReason() + "]");
            }

            // セッションキー
            session = response.getSession();
            // Only the part before the first ';' is kept, because send copies this value unchanged
            // into later Session headers.
            if (session != null && session.contains(";")) {
                // session-idの ;〜を除去
                session = session.split(";")[0];
            }
	
            // SDPを解析トラックURL部分を取得
            String[] lines = response.getBody().split("\r\n");
            for (int i = 0; i < lines.length; ++i) {
                // 'a=control:' is 10 characters, so substring(10) leaves the URL; every line with
                // that prefix, session-level ones included, is added in order.
                if (lines[i].startsWith("a=control:")) {
                    //a=control:rtsp://<host>/trackID=1
                    trackUrls.add(lines[i].substring(10).trim());
                }
            }
    }
    //endregion

    //region RTSP CLOSE メソッド
    //----------------------------------------------------------------------------------
    // ソケットのクローズ
    //----------------------------------------------------------------------------------
    public void close() {
        // The end marker goes in first, even when no socket was opened, so consumers waiting in
        // take wake up.
        try {
            // おしまいを知らせる 空バイトを追加
            this.buffer.feed(new byte[]{});
        } catch (InterruptedException e) {
            Log.e("cctvviewer", "RTSPクライアント データ（最終データ）追加中に中断 [" + e + "]");
        }

        if (socket != null) {


            // Set under the lock before TEARDOWN, so the reader loop treats the coming socket
            // close as a stop rather than an error.
            synchronized(this) {
                this.stopped = true;
            }

            // TEARDOWN is sent only while a session id is held. A read timeout clears it, so
            // TEARDOWN is skipped after a timeout. The socket is closed even when TEARDOWN fails.
            try {
                if (session != null) {
                    // teardown throws unchecked on failure; that exception leaves close only after
                    // the finally block below has closed the socket.
                    teardown();
                }
            } finally {
                try {
                    socket.close();
                } catch (IOException e) {
                    DebugLog.logError("ClientImpl", e.getLocalizedMessage());

                }
            }

        }
    }
    //endregion

    //region RTSP PLAY メソッド
    //----------------------------------------------------------------------------------
    // RTSP PLAY メソッド
    //----------------------------------------------------------------------------------
    public void play() throws RtspException {

        // ストリーミング開始
        RtspResponse response = send(
        		new RtspRequest(RtspMethod.PLAY, uri, RtspVersion.RTSP_1_0));

        // レスポンスチェック
        if (response.getStatus().getCode() != 200) {
            throw new RtspException("RTSPステータスコードエラー [" + response.getStatus().getCode() + "] [" + response.getStatus().getReason() + "]");
        }

        // RTSPセッション番号
        session = response.getSession();
        if (session != null) {
            if (session.contains(";")) {
                // session-idの ;〜を除去
                session = session.split(";")[0];
            }
        }
    }
    //endregion

    //region RTSP データ受信
    //----------------------------------------------------------------------------------
    // RTSP データ受信（停止されるまでバッファへ投入）
    //----------------------------------------------------------------------------------
    public void readInterleavedData() throws RtspException {
        int count = 0;
        boolean stopRequested = false;

        try {
            // Each read takes at most 1500 bytes; feed reassembles frames that a read splits.
            final byte[] data = new byte[1500];
            InputStream istream = socket.getInputStream();
            
            // 受信開始
            
            synchronized(this) {
            	stopRequested = this.stopped;
            }
            
            // stopped is sampled under the lock around each read, so a stop requested during a
            // read is seen only after that read returns or fails.
            while (!stopRequested) {
                count = istream.read(data);
                // read returns -1 at the end of the stream, which leaves the loop; otherwise only
                // the count bytes actually read are passed on.
                if (count  > 0) {
                    byte[] chunk = new byte[count];
                    System.arraycopy(data, 0, chunk, 0, count);

                    try {
                        // Blocks while the target queue is full; an interrupt or a frame not
                        // starting with '$' is logged and reading goes on with the next chunk.
                        buffer.feed(chunk);
                    } catch (InterruptedException e) {
                        Log.e("cctvviewer", "RTSPクライアント データ追加中に中断 [" + e + "]");
                    } catch (IllegalStateException e) {
                        Log.e("cctvviewer", "RTSPクライアント データ追加中に不正データ [" + e + "]");
                    }
                }
                else
                {
                	break;
                }
                
                synchronized(this) {
                	stopRequested = this.stopped;
                }
            }
            

            try {
                // おしまいを知らせる 空バイトを追加
               buffer.feed(new byte[]{});
            } catch (InterruptedException e) {
                Log.e("cctvviewer", "RTSPクライアント データ（最終データ）追加中に中断 [" + e + "]");
            }

            // 停止以外で受信が終わった場合はエラー
            synchronized(this) {
                stopRequested = this.stopped;
            }
            if (!stopRequested) {
                throw new RtspException("RTSP データ受信エラー");
            }
        }
        catch (SocketTimeoutException ste){
            // This handler must stay before the IOException one, since SocketTimeoutException
            // extends IOException and the compiler rejects a subclass catch placed after its
            // superclass.
            session = null; //receive data timeout
            // sneakyThrow never returns; the throw in front lets the compiler see that this path
            // ends.
            throw sneakyThrow(new RtspException("RTSP データ受信タイムアウト"));
        }
        catch (IOException e) {
            // A close on another thread ends a blocking read this way; that is a stop, not an
            // error.
            synchronized(this) {
                if (this.stopped) {
                    return;
                }
            }
            throw sneakyThrow(new RtspException("RTSP データ受信エラー"));
        }
    }
    //endregion

    //region RTSP SETUP メソッド
    //----------------------------------------------------------------------------------
    // RTSP SETUP メソッド
    //----------------------------------------------------------------------------------
    public void setup(int trackId) throws RtspException {

        // トラックURL
        Uri trackUrl = null;
        // Tracks are matched by URL suffix: setup(1) picks the first collected URL ending in
        // 'trackID=1'.
        String control = "trackID=" + trackId;
        for (String url : trackUrls) {
            if (url.endsWith(control)) {
                trackUrl = Uri.parse(url);
                break;
            }
        }

        // With no matching URL no request is sent and the call returns without error.
        if (trackUrl != null) {
            // SETUP実行
            RtspRequest request = new RtspRequest(RtspMethod.SETUP, trackUrl, RtspVersion.RTSP_1_0);
            // Track 0 is carried on channels 0-1 and any other id on 2-3, matching the channel 0
            // and channel 2 queues of InterleavedBuffer.
            request.setHeader("Transport", "RTP/AVP/TCP;unicast;interleaved=" + (trackId == 0 ? "0-1" : "2-3"));
            RtspResponse response = send(request);

            // レスポンスチェック
            if (response.getStatus().getCode() != 200) {
                throw new RtspException("RTSPステータスコードエラー [" + response.getStatus().getCode() + "] [" + response.getStatus().getReason() + "]");
            }

            //セッションキー
            session =  response.getSession();
            if (session != null && session.contains(";")) {
                //session-idの ;〜を除去
                session = session.split(";")[0];
            }
        }
    }
    //endregion

    //region RTSP TEARDOWN メソッド
    //----------------------------------------------------------------------------------
    // RTSP TEARDOWN メソッド
    //----------------------------------------------------------------------------------
    public void teardown() {
        // TEARDOWN要求作成
        RtspRequest request = new RtspRequest(RtspMethod.TEARDOWN, this.uri, RtspVersion.RTSP_1_0);
        // Header stamping repeats send, but the reply is read here with a BufferedReader instead
        // of RtspResponse.
        try {
            if (request.getCSeq() < 1) {
                //CSeq設定されていない場合は自動設定
                request.setHeader("CSeq",Integer.toString(this.cSeq++));
            }
            if (session != null && request.getSession() == null) {
                //Sessionが設定されていない場合は自動設定
                request.setHeader("Session", session);
            }

            //送信
            new PrintStream(this.socket.getOutputStream(),true).print(request.toString());
        } catch (IOException ex) {
            throw sneakyThrow(new RtspException("RTSP " + request.getMethod().getName() + " 送信エラー"));

        }
        try {
            BufferedReader dataInputStream = new BufferedReader(new InputStreamReader(this.socket.getInputStream()) );
            String line;

            // Lines are read up to the first blank line or the end of the stream, so a reply body
            // is not consumed; 'Session: ' is 9 characters, so substring(9) stores the raw value,
            // ';' parameters included.
            while ((line = dataInputStream.readLine()) != null) {
                // received from server
                // ステータスラインを解析、未使用
                if (line.contains("RTSP/1.0 ")) {
                    if (!line.startsWith("RTSP/1.0 ")) {
                        String logName = line.substring(line.indexOf("RTSP/1.0 "));
                    }

                } else if (line.startsWith("Session: ")) {
                    // セッションキー取得
                    this.session = line.substring(9);

                } else if (line.length() == 0) {
                    // 空行で終了
                    break;
                }
            }

        } catch (IOException e) {
            throw sneakyThrow(new RtspException("RTSPレスポンス 読み込みエラー [" + e + "]"));
        }
    }
    //endregion

    // 検査例外を宣言せずに送出する
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the checked exception is thrown as it is while
        // callers infer T as RuntimeException and need no throws clause.
        throw (T) thrown;
    }
}
