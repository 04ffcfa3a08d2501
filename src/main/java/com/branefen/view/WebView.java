/*
 * Extends the platform WebView so that a single listener hears which way the page scrolls
 * vertically, worked out by comparing the new top offset with the old one.
 */
package com.branefen.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A WebView that tells its listener which way the page scrolls.
 */
public class WebView extends android.webkit.WebView {

    public interface OnScrollListener {
        void onScrollUp();

        void onScrollDown();
    }

    private OnScrollListener listener;

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // A purely horizontal scroll leaves t equal to oldt, so nothing is reported. With t=120
        // and oldt=80 the page moved further down its content, and onScrollDown is called.
        if (listener == null || t == oldt) {
            return;
        }
        if (t > oldt) {
            listener.onScrollDown();
        } else {
            listener.onScrollUp();
        }
    }
}
