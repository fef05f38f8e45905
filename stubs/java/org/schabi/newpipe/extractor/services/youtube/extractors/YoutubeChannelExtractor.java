// Stand-in for the NewPipe Extractor's YoutubeChannelExtractor (not served here): a channel's videos, or those matching a channel search.
package org.schabi.newpipe.extractor.services.youtube.extractors;

import android.net.Uri;

import org.schabi.newpipe.extractor.ListExtractor;

public class YoutubeChannelExtractor extends ListExtractor {
    // Appended to the channel URL when an extractor is made: "/videos" lists the channel, "/search?query=words" searches it.
    public static String CHANNEL_URL_PARAMETERS = "/videos";

    public YoutubeChannelExtractor(String url) {
        super(Uri.encode(url + CHANNEL_URL_PARAMETERS, ":/?&="));
    }
}
