// Stand-in for the NewPipe Extractor's SearchExtractor (not served here): the videos whose title and uploader hold the query's words.
package org.schabi.newpipe.extractor.search;

import android.net.Uri;

import org.schabi.newpipe.extractor.ListExtractor;

public class SearchExtractor extends ListExtractor {
    public SearchExtractor(String query) {
        super("https://www.youtube.com/results?search_query=" + Uri.encode(query));
    }
}
