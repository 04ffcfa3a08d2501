package com.branefen.http;

/**
 * Called on the main thread. code 0: the request succeeded and content is the body; otherwise code
 * is the HTTP status, or -1 when no answer came, and content says what went wrong.
 */
public interface HttpCallback {
    void onResponse(int code, String content);
}
