// Stand-in for the NewPipe Extractor's Response (not served here): code, message, body and final URL of one HTTP answer.
package org.schabi.newpipe.extractor.downloader;

public class Response {
    private final int responseCode;
    private final String responseMessage;
    private final String responseBody;
    private final String latestUrl;

    public Response(int responseCode, String responseMessage, String responseBody, String latestUrl) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
        this.responseBody = responseBody;
        this.latestUrl = latestUrl;
    }

    public int responseCode() {
        return responseCode;
    }

    public String responseMessage() {
        return responseMessage;
    }

    public String responseBody() {
        return responseBody;
    }

    // The URL answered after any redirects.
    public String latestUrl() {
        return latestUrl;
    }
}
