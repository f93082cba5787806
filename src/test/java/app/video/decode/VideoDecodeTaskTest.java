/*
 * Creates a VideoDecodeTask on the main looper for a LiveControlLayout of a freshly built
 * LiveActivity, then calls its cutting methods directly. reassemble() lays a payload out the way
 * the task does. findStartCode finds where the NAL unit ends, and extractNal turns it into a NAL
 * unit, or null while fragments are still being collected. Fragment state carries over between
 * calls, so each test's calls must run in the order shown.
 */
package app.video.decode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.camera.list.LiveControlLayout;
import app.model.CameraInfo;
import jp.co.minovan.cctvviewer.activity.LiveActivity;

/** How the decode task cuts RTP payloads into NAL units before the decoder sees them. */
@RunWith(RobolectricTestRunner.class)
public class VideoDecodeTaskTest {

    private VideoDecodeTask task;

    @Before
    public void create() {
        CameraInfo camera = new CameraInfo();
        camera.setTitle("Gate");
        LiveActivity screen = Robolectric.buildActivity(LiveActivity.class).setup().get();
        task = new VideoDecodeTask(Looper.getMainLooper(), new LiveControlLayout(screen, camera), 16, 16);
    }

    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    /** A payload as the task builds it: a 3-byte start code, the RTP payload and 3 spare bytes. */
    private byte[] reassemble(int... payload) {
        // Bytes 0 to 2 become the start code 00 00 01, and the last 3 bytes stay zero as the
        // spare.
        byte[] packet = new byte[payload.length + 6];
        packet[2] = 1;
        System.arraycopy(bytes(payload), 0, packet, 3, payload.length);
        int[] end = new int[1];
        // The search limit is the start code plus the payload, which leaves the spare bytes out.
        task.findStartCode(packet, 0, payload.length + 3, end);
        int[] size = new int[1];
        byte[] nal = task.extractNal(packet, end[0], size);
        // The returned array can be longer than the NAL unit; size[0] holds the valid length.
        return nal == null ? null : Arrays.copyOf(nal, size[0]);
    }

    @Test
    public void fuAFragmentsJoinIntoOneNalWithItsHeaderRebuilt() {
        // FU indicator: NRI 3, type 28; FU headers: start / middle / end of an IDR slice (type 5)
        assertNull(reassemble(0x7C, 0x85, 0x11, 0x00));
        assertNull(reassemble(0x7C, 0x05, 0x00, 0x00));
        assertArrayEquals(bytes(0, 0, 1, 0x65, 0x11, 0x00, 0x00, 0x00, 0x22),
                reassemble(0x7C, 0x45, 0x22));
    }

    @Test
    public void fragmentsBeforeAStartFragmentAreDropped() {
        // A middle fragment (0x05) and an end fragment (0x45) that arrive with no start fragment
        // before them are both dropped.
        assertNull(reassemble(0x7C, 0x05, 0x33));
        assertNull(reassemble(0x7C, 0x45, 0x44));
        // 0x81 | 0x40 is 0xC1, a start and an end in one fragment of type 1, so the header is 0x60
        // | 1 = 0x61.
        assertArrayEquals(bytes(0, 0, 1, 0x61, 0x55), reassemble(0x7C, 0x81 | 0x40, 0x55));
    }

    @Test
    public void singleNalPacketsPassUnchanged() {
        byte[] packet = bytes(0, 0, 1, 0x67, 0x42, 0x00, 0x1E);
        int[] size = new int[1];
        // 0x67 has type 7, not a fragment type, so the same array is returned with its full
        // length.
        assertSame(packet, task.extractNal(packet, packet.length, size));
        assertEquals(packet.length, size[0]);
    }

    @Test
    public void startCodeSearchEndsANalBeforeTheNextStartCodeAndItsZeros() {
        // two NAL units, the second ending in a zero byte, then the 3 spare bytes
        byte[] data = bytes(0, 0, 1, 0x67, 0x42, 0x10, 0, 0, 0, 1, 0x68, 0xCE, 0x00, 0, 0, 0);
        int[] end = new int[1];
        assertEquals(7, task.findStartCode(data, 0, 13, end));
        assertEquals(6, end[0]);
        assertEquals(13, task.findStartCode(data, 7, 13, end));
        assertEquals("without a next start code the zeros are payload", 13, end[0]);
    }
}
