/*
 * Callback that receives a request's status code and response body; WebParam calls it on its
 * worker thread.
 */
package com.cydavia.btscam.net;

public interface NetworkListener {
    void onResult(int resultCode, String response);
}
