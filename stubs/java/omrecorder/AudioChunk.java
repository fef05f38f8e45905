// Stand-in for omrecorder's AudioChunk (not served here): one buffer of PCM read from the microphone.
package omrecorder;

public final class AudioChunk {
}
