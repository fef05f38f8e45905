// Stand-in for the NewPipe Extractor's Stream (not served here): a media URL.
package org.schabi.newpipe.extractor.stream;

public abstract class Stream {
    private final String url;

    protected Stream(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
