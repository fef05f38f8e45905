// Stand-in for the NewPipe Extractor's YoutubeService (not served here): makes the extractors for YouTube URLs and searches.
package org.schabi.newpipe.extractor.services.youtube;

import org.schabi.newpipe.extractor.search.SearchExtractor;
import org.schabi.newpipe.extractor.services.youtube.extractors.YoutubeChannelExtractor;
import org.schabi.newpipe.extractor.services.youtube.extractors.YoutubePlaylistExtractor;
import org.schabi.newpipe.extractor.services.youtube.extractors.YoutubeStreamExtractor;

import java.util.List;

public class YoutubeService {
    // The catalogue holds only videos and has one order, so the content filters and the sort filter change nothing.
    public SearchExtractor getSearchExtractor(String query, List<String> contentFilters, String sortFilter) {
        return new SearchExtractor(query);
    }

    public YoutubeChannelExtractor getChannelExtractor(String url) {
        return new YoutubeChannelExtractor(url);
    }

    public YoutubePlaylistExtractor getPlaylistExtractor(String url) {
        return new YoutubePlaylistExtractor(url);
    }

    public YoutubeStreamExtractor getStreamExtractor(String url) {
        return new YoutubeStreamExtractor(url);
    }
}
