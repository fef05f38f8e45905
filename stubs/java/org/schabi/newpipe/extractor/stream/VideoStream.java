// Stand-in for the NewPipe Extractor's VideoStream (not served here): a video's media URL.
package org.schabi.newpipe.extractor.stream;

public class VideoStream extends Stream {
    public VideoStream(String url) {
        super(url);
    }
}
