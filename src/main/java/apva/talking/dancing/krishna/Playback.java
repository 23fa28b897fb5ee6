package apva.talking.dancing.krishna;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

/**
 * Plays what Record kept at RATE, faster than Record.RATE, so the words come back in a raised
 * voice. Then it releases the track and sends the handler message 0.
 */
public class Playback extends Thread {
    public static final int RATE = Record.RATE * 3 / 2;

    private final Handler handler;
    private int size;
    private byte[] array;

    public Playback(Handler handler) {
        this.handler = handler;
    }

    public void setData(int size, byte[] array) {
        this.size = size;
        this.array = array;
    }

    @Override
    public void run() {
        int bufferSize = AudioTrack.getMinBufferSize(RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, RATE,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize,
                AudioTrack.MODE_STREAM);
        track.play();
        track.write(array, 0, size);
        track.stop();
        // write returns once the last bytes are queued; wait, at most as long as they last,
        // until they have been heard.
        int frames = size / 2;
        for (long waited = 0; track.getPlaybackHeadPosition() < frames
                && waited < frames * 1000L / RATE; waited += 20) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        track.release();
        handler.sendEmptyMessage(0);
    }
}
