// Stand-in for omrecorder's OmRecorder (not served here): a recorder that writes the pulled PCM as a WAV file.
package omrecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class OmRecorder {
    public static Recorder wav(PullTransport transport, File file) {
        return new Recorder() {
            private RandomAccessFile out;

            @Override
            public void startRecording() throws IOException {
                out = new RandomAccessFile(file, "rw");
                out.setLength(0);
                out.write(new byte[44]);
                transport.start(out);
            }

            @Override
            public void stopRecording() throws IOException {
                try {
                    transport.stop();
                    out.seek(0);
                    out.write(header(transport.source.config, (int) out.length() - 44));
                } finally {
                    out.close();
                }
            }
        };
    }

    private static byte[] header(AudioRecordConfig config, int dataSize) {
        int blockAlign = config.channels() * config.bitsPerSample() / 8;
        return ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
                .put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataSize)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) config.channels())
                .putInt(config.sampleRate).putInt(config.sampleRate * blockAlign)
                .putShort((short) blockAlign).putShort((short) config.bitsPerSample())
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize)
                .array();
    }
}
