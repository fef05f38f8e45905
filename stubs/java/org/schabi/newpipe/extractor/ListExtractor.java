// Stand-in for the NewPipe Extractor's ListExtractor (not served here): reads a list of videos page by page from the YouTube stand-in service.
package org.schabi.newpipe.extractor;

import org.schabi.newpipe.extractor.downloader.Response;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public abstract class ListExtractor {
    private final String url;
    private InfoItemsPage<StreamInfoItem> initialPage;

    protected ListExtractor(String url) {
        this.url = url;
    }

    public void fetchPage() throws IOException {
        initialPage = getPage(new Page(url));
    }

    public InfoItemsPage<StreamInfoItem> getInitialPage() {
        return initialPage;
    }

    // The answer is a line "standin-list<TAB>path of the next page (empty on the last page)", then one line per video:
    // id, title, uploader, duration in seconds (-1 when live), views, textual upload date (may be empty), thumbnail URL.
    public InfoItemsPage<StreamInfoItem> getPage(Page page) throws IOException {
        Response response = NewPipe.getDownloader().get(page.getUrl());
        String[] lines = response.responseBody().split("\n");
        String[] head = lines[0].split("\t", -1);
        if (response.responseCode() != HttpURLConnection.HTTP_OK || head.length != 2 || !head[0].equals("standin-list")) {
            throw new IOException("No list at " + response.latestUrl() + ": " + response.responseCode() + " " + response.responseMessage());
        }
        List<StreamInfoItem> items = new ArrayList<>();
        for (int i = 1; i < lines.length; i++) {
            String[] f = lines[i].split("\t", -1);
            try {
                items.add(new StreamInfoItem("https://www.youtube.com/watch?v=" + f[0], f[1], f[2], Long.parseLong(f[3]),
                        Long.parseLong(f[4]), f[5].isEmpty() ? null : f[5], f[6]));
            } catch (RuntimeException e) {
                throw new IOException("Bad list line from " + response.latestUrl() + ": " + lines[i]);
            }
        }
        return new InfoItemsPage<>(items, head[1].isEmpty() ? null : new Page("https://www.youtube.com" + head[1]));
    }

    public static class InfoItemsPage<T> {
        private final List<T> items;
        private final Page nextPage;

        public InfoItemsPage(List<T> items, Page nextPage) {
            this.items = items;
            this.nextPage = nextPage;
        }

        public boolean hasNextPage() {
            return nextPage != null;
        }

        public Page getNextPage() {
            return nextPage;
        }

        public List<T> getItems() {
            return items;
        }
    }
}
