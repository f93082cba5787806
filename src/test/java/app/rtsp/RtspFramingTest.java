package app.rtsp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** RTSP answers as RtspClient reads them, and the interleaved frames that follow. */
public class RtspFramingTest {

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
        byte[] data = join(video, frame(1, 9, 9), frame(0, 7, 8));
        buffer.feed(slice(data, 0, 2));
        buffer.feed(slice(data, 2, 6));
        assertEquals(0, buffer.channel2Size());
        buffer.feed(slice(data, 6, data.length));
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, buffer.takeChannel2Packet());
        assertArrayEquals(new byte[] {7, 8}, buffer.takeChannel0Packet());
        assertEquals(0, buffer.channel2Size());
    }

    @Test
    public void payloadLengthIsUnsignedBigEndian() throws Exception {
        InterleavedBuffer buffer = new InterleavedBuffer(4);
        int[] payload = new int[0x01C8];
        buffer.feed(frame(2, payload));
        assertEquals(0x01C8, buffer.takeChannel2Packet().length);
    }

    @Test
    public void anEmptyFeedEndsBothChannelsAndOtherDataIsRefused() throws Exception {
        InterleavedBuffer buffer = new InterleavedBuffer(4);
        buffer.feed(new byte[0]);
        assertEquals(0, buffer.takeChannel0Packet().length);
        assertEquals(0, buffer.takeChannel2Packet().length);
        try {
            buffer.feed("RTSP/1.0 200 OK\r\n".getBytes(StandardCharsets.US_ASCII));
            fail("text taken as a frame");
        } catch (IllegalStateException expected) {
            // not interleaved data
        }
    }

    private static RtspResponse parse(String text) throws RtspException {
        return RtspResponse.parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void answerWithBodyCountedInCrlfLines() throws Exception {
        RtspResponse response = parse("RTSP/1.0 200 OK\r\nCSeq: 1\r\nSession: 12ab;timeout=60\r\n"
                + "Content-Base: rtsp://127.0.0.1:554/CAM01_LIVE/\r\nContent-Length: 24\r\n\r\n"
                + "v=0\r\na=control:trackID=0\r\nnot body\r\n");
        assertEquals(200, response.getStatus().getCode());
        assertEquals("OK", response.getStatus().getReason());
        assertEquals("12ab;timeout=60", response.getSession());
        assertNull("a header with a second ':' is not kept", response.getHeader("Content-Base"));
        assertEquals("v=0\r\na=control:trackID=0\r\n", response.getBody());
    }

    @Test
    public void answerWithoutContentLengthEndsAtTheBlankLine() throws Exception {
        RtspResponse response = parse("RTSP/1.0 454 Session\r\nCSeq: 4\r\n\r\nv=0\r\n");
        assertEquals(454, response.getStatus().getCode());
        assertEquals("4", response.getHeader("CSeq"));
        assertNull(response.getBody());
    }
}
