/*
 * Plays one RTSP stream on its own thread. It sends describe, two setups and play, then reads
 * interleaved data into the sink until the session ends. The outcome is posted to the main thread,
 * where a timeout or error shows an OK dialog. stopStream interrupts the thread and closes the
 * client from yet another thread. play starts the thread and may be called once per instance.
 */
package app.net;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import app.rtsp.InterleavedBuffer;
import app.rtsp.RtspClient;
import app.rtsp.RtspException;
import app.support.DebugLog;
import app.support.DialogHelper;

import jp.co.minovan.cctvviewer.R;

public class RtspStreamThread extends Thread {
    private Uri uri;

    InterleavedBuffer sink = null;
    RtspClient client = null;
    /**
     * Used for the first setup call; the second setup always passes 0.
     */
    int transport = 1;
    private boolean playing = false;
    Context context;
    DialogInterface.OnClickListener clickListener;

    enum StreamResult {
        Success, Timeout, Error
    }

    public RtspStreamThread(InterleavedBuffer sink, int transport, Context context,
                            DialogInterface.OnClickListener reconnectListener, DialogInterface.OnClickListener cancelListener) {
        this.sink = sink;
        this.transport = transport;
        this.context = context;
        // Both dialogs shown by notifyResult use this cancel listener.
        this.clickListener = cancelListener;
        playing = false;
    }

    private StreamResult runSession(Uri... uris) {
        // The client is assigned under the lock that stopStream holds while reading it.
        synchronized (this) {
            client = new RtspClient(uris[0], sink);
        }
        // A stop requested before any RTSP request ends the session with Error, after feeding the
        // sink an empty chunk instead of stream data.
        if (isInterrupted()) {
            try {
                sink.feed(new byte[0]);
            } catch (InterruptedException e) {
                DebugLog.logError("RtspTask", e.getLocalizedMessage());
            }
            return StreamResult.Error;
        }
        try {
            client.describe();
        } catch (RtspException ex) {
            return StreamResult.Error;
        }
        try {
            client.setup(transport);
        } catch (RtspException ex) {
            return StreamResult.Error;
        }
        try {
            client.setup(0);
        } catch (RtspException ex) {
            return StreamResult.Error;
        }
        try {
            client.play();
        } catch (RtspException ex) {
            return StreamResult.Error;
        }
        // playing turns true only after play succeeds, and nothing here resets it.
        setPlaying();
        try {
            client.readInterleavedData();
        } catch (RtspException ex) {
            // A timeout is told apart from other failures only by Japanese text in the exception
            // message, so different wording from RtspClient reports it as Error.
            if (ex.getMessage().contains("タイムアウト")) {
                return StreamResult.Timeout;
            } else {
                return StreamResult.Error;
            }
        }
        // Success means readInterleavedData returned without an exception.
        return StreamResult.Success;
    }

    public void stopStream() {
        synchronized (this) {
            // close runs on a fresh thread so the caller does not wait on it, and its failures are
            // only logged.
            interrupt();
            // close the client on a separate thread
            new Thread() {
                @Override
                public void run() {
                    try {
                        client.close();
                    } catch (Exception e) {
                        DebugLog.logError("RtspTask", e.getLocalizedMessage());
                    }
                }
            }.start();
        }
    }

    public void play(Uri uri) {
        this.uri = uri;
        // Thread.start fails with IllegalThreadStateException on a second call, so each instance
        // plays one URI.
        start();
    }

    public boolean isPlaying() {
        return playing;
    }

    protected void notifyResult(final StreamResult result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                // The context is cast to Activity; nothing is shown on Success or once the
                // activity is finishing, for example after the user has left the screen.
                if (result != StreamResult.Success && !((Activity) context).isFinishing()) {
                    if (result == StreamResult.Timeout) {
                        DialogHelper.showOkDialog(context, R.array.M002_007, clickListener);
                    } else if (result == StreamResult.Error) {
                        DialogHelper.showOkDialog(context, R.array.M002_006, clickListener);
                    }

                }
            }
        });
    }

    protected void setPlaying() {
        this.playing = true;
    }

    /**
     * Runs the RTSP session and posts its result to the main thread.
     */
    @Override
    public void run() {
        // runSession receives the URI stored by play.
        notifyResult(runSession(uri));
    }
}
