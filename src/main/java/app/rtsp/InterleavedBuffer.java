/*
 * Cuts RTSP interleaved frames ('$', channel byte, two-byte big-endian length, payload) out of a
 * byte stream and puts the payloads of channels 0 and 2 into two bounded queues, dropping frames
 * of other channels. feed joins new bytes to the unfinished tail held from its previous call, so a
 * frame may span several calls. Consumers block in the take methods until a payload or the empty
 * end marker arrives.
 */
package app.rtsp;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

// RTSPインターリーブ受信データから'$'ヘッダーを除き、チャネル0・2のパケットを別々のキューへ振り分ける
public class InterleavedBuffer {
    final BlockingQueue<byte[]> channel0Queue, channel2Queue;
    /**
     * The frame loop in feed replaces this with whatever tail it cannot parse yet, or with an
     * empty array when nothing is left over.
     */
    byte[] leftover = new byte[0];

    /**
     * Each queue holds at most bufSize payloads; when one is full, feed blocks in put until a
     * consumer takes from it.
     */
    public InterleavedBuffer(int bufSize){ channel0Queue = new ArrayBlockingQueue<byte[]>((bufSize));
        channel2Queue = new ArrayBlockingQueue<byte[]>((bufSize)); }

    public void clear() { channel0Queue.clear(); channel2Queue.clear(); }

    private static void requireNonNull(Object o) {
        // getClass on a null reference throws NullPointerException, so a null array fails here
        // before any queue or the held tail is changed.
        o.getClass();
    }

    // 空データは終了通知として両方のキューへ投入する
    public void feed(byte[] data) throws InterruptedException {
        requireNonNull(data);

        // Returns before touching leftover, so an unfinished tail stays held; the marker goes to
        // channel 2 first, then channel 0.
        if (data.length == 0) { channel2Queue.put(new byte[0]); channel0Queue.put(new byte[0]); return; }
                
        byte[] buf = new byte[this.leftover.length + data.length];
        System.arraycopy(this.leftover, 0, buf, 0, this.leftover.length);
        System.arraycopy(data, 0, buf, this.leftover.length, data.length);

        while (buf != null) {
            // ヘッダー（4バイト）未満は次回に持ち越し
            if (buf.length < 4) {
                this.leftover = new byte[buf.length];
                System.arraycopy(buf, 0, this.leftover, 0, buf.length);
                break;
            }
            if (buf[0] != 0x24) { throw new IllegalStateException("RTP $パーサーでないデータ [" + buf[0] + "]"); }
            if ((buf[1] == 0x02) || (buf[1] == 0x00)) {
                // The length is the unsigned big-endian value of bytes 2 and 3, masked to undo
                // sign extension: bytes 0x01, 0x2C give 256 + 44 = 300, so the next frame starts
                // at dataIdx 304.
                int dataLen = ((buf[2] << 8) & 0x00FF00) + (buf[3] & 0x000000FF);
                int dataIdx = 4 + dataLen;
                // A frame whose payload has not fully arrived is kept whole, header included, and
                // parsed again from its start on the next feed.
                if (dataIdx <= buf.length) {
                    int bodyDatasLen = (buf.length - dataLen - 4);
                    byte[] packet = new byte[dataLen];

                    if (buf[1] == 0x02) {
                        //packet
                        System.arraycopy(buf, 4, packet, 0, dataLen);
                        channel2Queue.put(packet);
                    } else if (buf[1] == 0x00) {
                        //packet
                        System.arraycopy(buf, 4, packet, 0, dataLen);
                        channel0Queue.put(packet);
                    }
                    // 残りのデータ
                    if (bodyDatasLen != 0) {
                        byte[] rest = new byte[bodyDatasLen];
                        System.arraycopy(buf, dataIdx, rest, 0, bodyDatasLen);
                        buf = rest;
                    } else {
                        this.leftover = new byte[0];
                        buf = null;
                    }
                } else {
                    //shortage packet data, Buf length not enoughLong..
                    this.leftover = new byte[buf.length];
                    System.arraycopy(buf, 0, this.leftover, 0, buf.length);
                    buf = null;
                }
            } else {
                // チャネル0・2以外のパケットは読み捨て
                int dataLen = ((buf[2] << 8) & 0x00FF00) + (buf[3] & 0x000000FF);
                int dataIdx = 4 + dataLen;
                if (dataIdx <= buf.length) {
                    byte[] rest = new byte[buf.length - dataLen - 4];
                    System.arraycopy(buf, dataIdx, rest, 0, buf.length - dataLen - 4);
                    buf = rest;
                } else {
                    this.leftover = new byte[buf.length];
                    System.arraycopy(buf, 0, this.leftover, 0, buf.length);
                    buf = null;
                }
            }

        }
    }

    public int channel2Size() { return channel2Queue.size(); }

    public int channel0Size() { return channel0Queue.size(); }

    public byte[] takeChannel2Packet() throws InterruptedException { return channel2Queue.take(); }

    public byte[] takeChannel0Packet() throws InterruptedException { return channel0Queue.take(); }
}
