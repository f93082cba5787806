/*
 * Covers three pieces. InterleavedBuffer is fed '$'-framed bytes built by frame(), and join() and
 * slice() let a frame arrive in pieces. RtspResponse.parse reads answers from text streams.
 * RtspClient is run against camera(), a loopback server that takes one connection. The client
 * tests set and read the client's session and socket fields directly.
 */
package app.rtsp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** RTSP answers as RtspClient reads them, the interleaved frames that follow, and its close. */
@RunWith(RobolectricTestRunner.class)
public class RtspFramingTest {

    /**
     * Layout: '$', the channel byte, a 16-bit big-endian payload length, then the payload, with
     * each int cut to its low 8 bits. For example frame(2, 1, 2, 3, 4, 5) gives '$' 02 00 05 01 02
     * 03 04 05.
     */
    private static byte[] frame(int channel, int... payload) {
        byte[] out = new byte[4 + payload.length];
        out[0] = '$';
        out[1] = (byte) channel;
        out[2] = (byte) (payload.length >> 8);
        out[3] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) {
            out[4 + i] = (byte) payload[i];
        }
        return out;
    }

    private static byte[] join(byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        byte[] out = new byte[length];
        int at = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, out, at, part.length);
            at += part.length;
        }
        return out;
    }

    private static byte[] slice(byte[] data, int from, int to) {
        byte[] out = new byte[to - from];
        System.arraycopy(data, from, out, 0, out.length);
        return out;
    }

    @Test
    public void framesSplitAcrossReadsAreJoinedAndSortedByChannel() throws Exception {
        InterleavedBuffer buffer = new InterleavedBuffer(16);
        byte[] video = frame(2, 1, 2, 3, 4, 5);
        // The three frames take 9, 6 and 6 bytes, 21 in all. The first feed holds '$' and the
        // channel, and the second holds the length and one payload byte, so no channel-2 packet is
        // complete until the third feed.
        byte[] data = join(video, frame(1, 9, 9), frame(0, 7, 8));
        buffer.feed(slice(data, 0, 2));
        buffer.feed(slice(data, 2, 6));
        assertEquals(0, buffer.channel2Size());
        buffer.feed(slice(data, 6, data.length));
        // Only channels 0 and 2 have take methods, and channel 2 is empty afterwards, so the
        // channel-1 frame did not land there.
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, buffer.takeChannel2Packet());
        assertArrayEquals(new byte[] {7, 8}, buffer.takeChannel0Packet());
        assertEquals(0, buffer.channel2Size());
    }

    @Test
    public void payloadLengthIsUnsignedBigEndian() throws Exception {
        InterleavedBuffer buffer = new InterleavedBuffer(4);
        // 0x01C8 is 456, sent as the bytes 0x01 and 0xC8. Read as a signed byte, 0xC8 is -56, and
        // 256 - 56 would give 200, so the length must be read unsigned.
        int[] payload = new int[0x01C8];
        buffer.feed(frame(2, payload));
        assertEquals(0x01C8, buffer.takeChannel2Packet().length);
    }

    @Test
    public void anEmptyFeedEndsBothChannelsAndOtherDataIsRefused() throws Exception {
        InterleavedBuffer buffer = new InterleavedBuffer(4);
        // An empty feed marks the end of the stream: each take then returns a zero-length array
        // instead of waiting.
        buffer.feed(new byte[0]);
        assertEquals(0, buffer.takeChannel0Packet().length);
        assertEquals(0, buffer.takeChannel2Packet().length);
        try {
            // Text begins with 'R', not '$', so the buffer refuses it with IllegalStateException.
            buffer.feed("RTSP/1.0 200 OK\r\n".getBytes(StandardCharsets.US_ASCII));
            fail("text taken as a frame");
        } catch (IllegalStateException expected) {
            // not interleaved data
        }
    }

    private static ByteArrayInputStream stream(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    private static RtspResponse parse(String text) throws RtspException {
        return RtspResponse.parse(stream(text));
    }

    @Test
    public void answerWithBodyCountedInCrlfLines() throws Exception {
        // Content-Length 24 matches each body line's characters plus one (4 + 20), whereas the
        // same two lines with their CRLFs take 26 bytes. The assertions below expect exactly those
        // two lines back, with CRLF, and the third line left unread.
        ByteArrayInputStream in = stream("RTSP/1.0 200 OK\r\nCSeq: 1\r\nSession: 12ab;timeout=60\r\n"
                + "Content-Base: rtsp://127.0.0.1:554/CAM01_LIVE/\r\nContent-Length: 24\r\n\r\n"
                + "v=0\r\na=control:trackID=0\r\nnot body\r\n");
        RtspResponse response = RtspResponse.parse(in);
        assertEquals(200, response.getStatus().getCode());
        assertEquals("OK", response.getStatus().getReason());
        assertEquals("12ab;timeout=60", response.getSession());
        // The Content-Base value holds a second ':' inside its URL, and getHeader returns null for
        // it.
        assertNull("a header with a second ':' is not kept", response.getHeader("Content-Base"));
        assertEquals("v=0\r\na=control:trackID=0\r\n", response.getBody());
        assertEquals("what follows the answer stays in the stream", "not body\r\n",
                new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void methodsEqualByNameAreEqualKeys() {
        // An RtspMethod built from "play" must compare equal to, and hash like, the PLAY constant,
        // or set lookups miss it.
        assertTrue(new HashSet<>(Collections.singleton(RtspMethod.PLAY)).contains(new RtspMethod("play")));
    }

    @Test
    public void answerWithoutContentLengthEndsAtTheBlankLine() throws Exception {
        // Without Content-Length the body is null and the "v=0" line after the blank line is not
        // consumed.
        RtspResponse response = parse("RTSP/1.0 454 Session\r\nCSeq: 4\r\n\r\nv=0\r\n");
        assertEquals(454, response.getStatus().getCode());
        assertEquals("4", response.getHeader("CSeq"));
        assertNull(response.getBody());
    }

    /**
     * A camera on loopback for one connection: it reads a request and sends reply, then keeps the
     * connection open until the client closes it; with no reply it resets the connection.
     */
    private static int camera(String reply) throws IOException {
        // Port 0 takes a free port, and the backlog of 1 is enough for the single client. The
        // socket listens from this point, so the client can connect before accept() runs.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            // try-with-resources closes both the server socket and the accepted socket after the
            // one connection.
            try (ServerSocket s = server; Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                String line;
                while ((line = in.readLine()) != null && !line.isEmpty()) {
                    // the request's headers
                }
                if (reply == null) {
                    // Linger with a timeout of 0 makes the close reset the connection instead of
                    // ending it normally, so the client's read fails.
                    socket.setSoLinger(true, 0);
                    return;
                }
                socket.getOutputStream().write(reply.getBytes(StandardCharsets.UTF_8));
                // Blocks until the client sends another line or closes, which keeps the connection
                // open for as long as the client needs it.
                in.readLine();
            } catch (IOException e) {
                // the client went away
            }
        });
        // A daemon thread cannot keep the JVM alive if the client never closes.
        thread.setDaemon(true);
        thread.start();
        return server.getLocalPort();
    }

    private static RtspClient client(int port, InterleavedBuffer buffer) {
        return new RtspClient(Uri.parse("rtsp://127.0.0.1:" + port + "/CAM01_LIVE"), buffer);
    }

    @Test
    public void closeReadsTheTeardownAnswerToItsBlankLineAndAlwaysClosesTheSocket() throws Exception {
        RtspClient client = client(camera("RTSP/1.0 200 OK\r\nCSeq: 1\r\nSession: 34cd\r\n\r\n"),
                new InterleavedBuffer(4));
        client.session = "12ab";
        // a teardown that waited for more than its answer would fail here, not after 60 s
        client.socket.setSoTimeout(5000);
        client.close();
        // The Session header of the teardown answer replaces the session the client held.
        assertEquals("34cd", client.session);
        assertTrue(client.socket.isClosed());

        RtspClient reset = client(camera(null), new InterleavedBuffer(4));
        reset.session = "12ab";
        // The reset surfaces as RtspException, yet the socket is closed all the same.
        assertThrows(RtspException.class, reset::close);
        assertTrue(reset.socket.isClosed());
    }

    @Test
    public void aCameraThatRefusesTheConnectionFailsTheFirstRequestAndStillCloses() throws Exception {
        // Binding and then closing leaves a port with no listener, so connecting to it is refused.
        ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        gone.close();
        InterleavedBuffer buffer = new InterleavedBuffer(4);
        RtspClient client = client(gone.getLocalPort(), buffer);
        assertThrows(RtspException.class, client::describe);
        client.close();
        // close() ends the stream in the buffer, so a take returns a zero-length array, as after
        // an empty feed.
        assertEquals("the end mark reaches the decoder", 0, buffer.takeChannel2Packet().length);
    }
}
