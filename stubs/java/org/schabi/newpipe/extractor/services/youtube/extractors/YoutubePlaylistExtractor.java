// Stand-in for the NewPipe Extractor's YoutubePlaylistExtractor (not served here): the videos of a playlist URL.
package org.schabi.newpipe.extractor.services.youtube.extractors;

import org.schabi.newpipe.extractor.ListExtractor;

public class YoutubePlaylistExtractor extends ListExtractor {
    public YoutubePlaylistExtractor(String url) {
        super(url);
    }
}
