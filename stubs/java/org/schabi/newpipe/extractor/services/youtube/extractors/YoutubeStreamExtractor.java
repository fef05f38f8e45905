// Stand-in for the NewPipe Extractor's YoutubeStreamExtractor (not served here): the video stream URLs of a watch URL.
package org.schabi.newpipe.extractor.services.youtube.extractors;

import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.downloader.Response;
import org.schabi.newpipe.extractor.stream.VideoStream;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class YoutubeStreamExtractor {
    private final String url;
    private final List<VideoStream> videoStreams = new ArrayList<>();

    public YoutubeStreamExtractor(String url) {
        this.url = url;
    }

    // The answer is a line "standin-stream", then one video stream URL a line.
    public void fetchPage() throws IOException {
        Response response = NewPipe.getDownloader().get(url);
        String[] lines = response.responseBody().split("\n");
        if (response.responseCode() != HttpURLConnection.HTTP_OK || lines.length < 2 || !lines[0].equals("standin-stream")) {
            throw new IOException("No streams at " + response.latestUrl() + ": " + response.responseCode() + " " + response.responseMessage());
        }
        videoStreams.clear();
        for (int i = 1; i < lines.length; i++) {
            videoStreams.add(new VideoStream(lines[i]));
        }
    }

    public List<VideoStream> getVideoStreams() {
        return videoStreams;
    }
}
