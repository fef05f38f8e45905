// Stand-in for omrecorder's PullableSource (not served here): builds the android.media.AudioRecord a recording pulls from.
package omrecorder;

import android.media.AudioRecord;

public class PullableSource {
    final AudioRecordConfig config;

    PullableSource(AudioRecordConfig config) {
        this.config = config;
    }

    int bufferSize() {
        return AudioRecord.getMinBufferSize(config.sampleRate, config.channel, config.format);
    }

    AudioRecord newAudioRecord() {
        return new AudioRecord(config.source, config.sampleRate, config.channel, config.format, bufferSize());
    }

    public static class Default extends PullableSource {
        public Default(AudioRecordConfig config) {
            super(config);
        }
    }
}
