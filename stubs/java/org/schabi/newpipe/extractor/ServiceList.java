// Stand-in for the NewPipe Extractor's ServiceList (not served here): the one service, YouTube.
package org.schabi.newpipe.extractor;

import org.schabi.newpipe.extractor.services.youtube.YoutubeService;

public class ServiceList {
    public static final YoutubeService YouTube = new YoutubeService();
}
