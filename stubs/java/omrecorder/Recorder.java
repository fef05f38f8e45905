// Stand-in for omrecorder's Recorder (not served here): starts and stops one recording.
package omrecorder;

import java.io.IOException;

public interface Recorder {
    void startRecording() throws IOException;

    void stopRecording() throws IOException;
}
