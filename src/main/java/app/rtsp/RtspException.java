/*
 * Checked IOException subtype for RTSP send, receive, status and parse failures.
 */
package app.rtsp;

import java.io.IOException;

public class RtspException extends IOException {
    public RtspException(String error) { super(error); }
}
