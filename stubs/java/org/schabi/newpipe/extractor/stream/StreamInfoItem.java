// Stand-in for the NewPipe Extractor's StreamInfoItem (not served here): one video of a list.
package org.schabi.newpipe.extractor.stream;

public class StreamInfoItem {
    private final String url;
    private final String name;
    private final String uploaderName;
    private final long duration;
    private final long viewCount;
    private final String textualUploadDate;
    private final String thumbnailUrl;

    public StreamInfoItem(String url, String name, String uploaderName, long duration, long viewCount,
                          String textualUploadDate, String thumbnailUrl) {
        this.url = url;
        this.name = name;
        this.uploaderName = uploaderName;
        this.duration = duration;
        this.viewCount = viewCount;
        this.textualUploadDate = textualUploadDate;
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getUploaderName() {
        return uploaderName;
    }

    // In seconds; -1 for a live stream.
    public long getDuration() {
        return duration;
    }

    public long getViewCount() {
        return viewCount;
    }

    // Null when the video has no upload date (live streams).
    public String getTextualUploadDate() {
        return textualUploadDate;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    @Override
    public String toString() {
        return "StreamInfoItem[" + url + " " + name + "]";
    }
}
