/*
 * Creating a WebParam starts the request at once on a new thread. The thread runs URLConn with the
 * stored URL and params, then passes the status code and body to the listener. The listener
 * therefore runs on the worker thread, not on the thread that created the WebParam.
 */
package com.cydavia.btscam.net;

import java.net.URL;
import java.util.Map;

public class WebParam {

    private String mUrl;
    private Map<String, Object> mParams;
    private NetworkListener mListener;

    public WebParam(String url, Map<String, Object> params, NetworkListener listener) {
        mUrl = url;
        mParams = params;
        mListener = listener;

        // The thread starts only after all three fields are set, so run sees the values that were
        // passed in.
        new NetworkThread().start();
    }

    // 통신 스레드
    private class NetworkThread extends Thread {
        @Override
        public void run() {

            int resp = -1;

            URLConn uc = new URLConn();
            try {
                // A malformed URL throws before any request is made, and the catch block then
                // reports -1 with an empty string.
                resp = uc.UrlConn(new URL(mUrl), mParams);
                /*
                    응답코드 -1   - 예외 및 접속실패
                    응답코드 200  - 정상(HTTP_OK 200, HTTP_MOVED_TEMP 302 는 200 으로 변환)
                    이외         - 비정상
                 */
                String response = uc.getInputStreamToString();
                // For statuses other than 200 or 302, the response passed here is null.
                mListener.onResult(resp, response);
            } catch (Exception e) {
                mListener.onResult(-1, "");
            }
            super.run();
        }
    }
}
