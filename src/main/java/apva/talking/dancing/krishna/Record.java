package apva.talking.dancing.krishna;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;

/**
 * Listens to the microphone while recording is on. Sound is kept from the first buffer louder than
 * THRESHOLD. Once it has stayed below THRESHOLD for a second, or MAX_BYTES are kept, recording
 * stops and the handler gets message 1 with "size" and "array": 16-bit mono PCM at RATE. The loop
 * lasts until close().
 */
public class Record extends Thread {
    public static final int RATE = 11025;
    static final int THRESHOLD = 2000;
    static final int MAX_BYTES = RATE * 2 * 10;

    private final Handler handler;
    private volatile boolean rec = false;
    private volatile boolean open = true;

    public Record(Handler handler) {
        this.handler = handler;
    }

    public boolean isRec() {
        return rec;
    }

    public void startRecord() {
        rec = true;
    }

    public void stopRecord() {
        rec = false;
    }

    public void close() {
        rec = false;
        open = false;
    }

    @Override
    public void run() {
        int bufferSize = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        short[] buffer = new short[bufferSize / 2];
        ByteArrayOutputStream kept = new ByteArrayOutputStream();
        int quietSamples = 0;
        while (open) {
            if (!rec) {
                if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
                    audioRecord.stop();
                kept.reset();
                quietSamples = 0;
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    break;
                }
                continue;
            }
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING)
                audioRecord.startRecording();
            int read = audioRecord.read(buffer, 0, buffer.length);
            boolean loud = false;
            for (int i = 0; i < read; i++)
                loud |= Math.abs(buffer[i]) > THRESHOLD;
            // Nothing is kept before the first loud buffer.
            if (kept.size() == 0 && !loud)
                continue;
            for (int i = 0; i < read; i++) {
                kept.write(buffer[i]);
                kept.write(buffer[i] >> 8);
            }
            quietSamples = loud ? 0 : quietSamples + read;
            if (quietSamples >= RATE || kept.size() >= MAX_BYTES) {
                rec = false;
                Bundle data = new Bundle();
                data.putInt("size", kept.size());
                data.putByteArray("array", kept.toByteArray());
                Message message = handler.obtainMessage(1);
                message.setData(data);
                handler.sendMessage(message);
            }
        }
        audioRecord.release();
    }
}
