/*
 * Plays one channel of an InterleavedBuffer on a background thread. Each channel-0 packet loses
 * its first 12 bytes, UlawDecoder turns the rest into 16-bit PCM, and the PCM is written to a
 * streaming AudioTrack at 8000 Hz mono. Other threads call pause, resume and stop to set the
 * paused and stopped flags, and the loop reads them under the same monitor. The loop ends only on
 * an empty packet or an interrupted take, and then the track is stopped and released.
 */
package app.audio.stream;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;
import app.rtsp.InterleavedBuffer;

public class PlayTask extends AsyncTask<InterleavedBuffer, Void, Boolean>
{
    boolean paused = false;
    boolean stopped = false;

    public PlayTask(boolean paused)
    {
        this.paused = paused;
    }

    protected Boolean doInBackground(InterleavedBuffer[] buffers)
    {
        UlawDecoder decoder = new UlawDecoder();
        int bufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT);

        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
                AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize,
                AudioTrack.MODE_STREAM);

        track.play();
        boolean interrupted = false;
        byte[] packet;
        int queued;
        do
        {
            try
            {
                packet = buffers[0]
                        .takeChannel0Packet();
                queued = buffers[0].channel0Size();

                // A zero-length packet marks the end. Breaking here skips decoding and goes
                // straight to releasing the track.
                if (packet.length == 0) {
                    break;
                }
            }
            catch (InterruptedException e)
            {
                interrupted = true;
                // In a do-while loop, continue jumps to the condition, which is now false, so an
                // interrupt ends the loop.
                continue;
            }
            synchronized (this)
            {
                // A stopped task keeps draining packets without playing them, because stop does
                // not end the loop.
                if (this.stopped)
                    continue;
            }
            synchronized (this)
            {
                if (this.paused)
                    continue;
            }
            // skip playback while too many packets are queued
            if (queued < 14 && packet.length >= 12)
            {
                // Packets shorter than 12 bytes are dropped. A 172-byte packet gives 160 payload
                // bytes and 320 PCM bytes.
                byte[] payload = new byte[packet.length - 12];
                System.arraycopy(packet, 12, payload, 0, packet.length - 12);

                byte[] pcm = decoder.decode(payload);
                track.write(pcm, 0, pcm.length);
            }

        }
        while (!interrupted);

        track.stop();
        track.release();

        return true;
    }

    /**
     * Both flags stay set after this call, and resume clears only paused, so a stopped task stays
     * silent.
     */
    public void stop()
    {
        pause();
        synchronized (this)
        {
            this.stopped = true;
        }
    }

    public void pause()
    {
        synchronized (this)
        {
            this.paused = true;
        }
    }

    public void resume()
    {
        synchronized (this)
        {
            this.paused = false;
        }
    }
}
