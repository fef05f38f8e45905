// Stand-in for omrecorder's AudioRecordConfig (not served here): the microphone settings of a recording.
package omrecorder;

import android.media.AudioFormat;

public class AudioRecordConfig {
    final int source;
    final int format;
    final int channel;
    final int sampleRate;

    AudioRecordConfig(int source, int format, int channel, int sampleRate) {
        this.source = source;
        this.format = format;
        this.channel = channel;
        this.sampleRate = sampleRate;
    }

    int channels() {
        return channel == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
    }

    int bitsPerSample() {
        return format == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16;
    }

    public static class Default extends AudioRecordConfig {
        public Default(int source, int format, int channel, int sampleRate) {
            super(source, format, channel, sampleRate);
        }
    }
}
