// Stand-in for omrecorder's PullTransport (not served here): a thread that reads PCM from the AudioRecord into the file and hands each chunk to the listener on that thread.
package omrecorder;

import android.media.AudioRecord;

import java.io.IOException;
import java.io.RandomAccessFile;

public class PullTransport {
    public interface OnAudioChunkPulledListener {
        void onAudioChunkPulled(AudioChunk audioChunk);
    }

    final PullableSource source;
    private final OnAudioChunkPulledListener listener;
    private volatile boolean pulling;
    private volatile IOException failure;
    private AudioRecord audioRecord;
    private Thread thread;

    PullTransport(PullableSource source, OnAudioChunkPulledListener listener) {
        this.source = source;
        this.listener = listener;
    }

    void start(RandomAccessFile out) {
        audioRecord = source.newAudioRecord();
        byte[] buffer = new byte[source.bufferSize()];
        audioRecord.startRecording();
        pulling = true;
        failure = null;
        thread = new Thread(() -> {
            try {
                while (pulling) {
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    if (read < 0) {
                        throw new IOException("AudioRecord.read failed: " + read);
                    }
                    out.write(buffer, 0, read);
                    if (listener != null) {
                        listener.onAudioChunkPulled(new AudioChunk());
                    }
                }
            } catch (IOException e) {
                failure = e;
            }
        }, "omrecorder");
        thread.start();
    }

    void stop() throws IOException {
        pulling = false;
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        audioRecord.stop();
        audioRecord.release();
        if (failure != null) {
            throw failure;
        }
    }

    public static class Default extends PullTransport {
        public Default(PullableSource source, OnAudioChunkPulledListener listener) {
            super(source, listener);
        }
    }
}
