// Stand-in for the NewPipe Extractor's Page (not served here): the URL of one page of a list.
package org.schabi.newpipe.extractor;

public class Page {
    private final String url;

    public Page(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
