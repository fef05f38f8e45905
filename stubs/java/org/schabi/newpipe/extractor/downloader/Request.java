// Stand-in for the NewPipe Extractor's Request (not served here): the URL of one HTTP GET request.
package org.schabi.newpipe.extractor.downloader;

public class Request {
    private final String url;

    public Request(String url) {
        this.url = url;
    }

    public String url() {
        return url;
    }
}
