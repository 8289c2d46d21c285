/*
 * Wraps a single JavaScript-enabled WebView in a FrameLayout and passes its page events on to an
 * optional callback. Both constructors run init, which builds the WebView on the application
 * context, attaches the two clients and adds the WebView as this layout's only child. Link clicks
 * are reported through onLoadUrl instead of being followed, and the end of each page load is
 * reported through onPageFinished. After onDestroy the inner WebView is null, so load,
 * loadLocalHtml and getContent must not be used again.
 */
package com.bravofen.app.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class JSWebView extends FrameLayout {

    private WebView m_content;
    private JSWebViewCallback m_callback = null;

    public JSWebView(Context context) {
        super(context);
        init(context, null);
    }

    public JSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        m_content = new WebView(context.getApplicationContext());
        m_content.getSettings().setJavaScriptEnabled(true);
        m_content.setWebChromeClient(new WebChromeClient());

        m_content.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                if(m_callback != null) {
                    m_callback.onPageFinished();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if(m_callback != null) {
                    m_callback.onLoadUrl(url);
                }
                // Returning true stops the WebView from opening the link itself. With no callback
                // set, the click is simply dropped.
                return true;
            }
        });

        addView(m_content);
    }

    public void load(String data) {
        // Relative links and resources in the given HTML resolve against the app's asset html
        // folder.
        m_content.loadDataWithBaseURL("file:///android_asset/html/", data, "text/html", "utf-8", null);
    }

    public void loadLocalHtml() {
        m_content.loadUrl("file:///android_asset/html/index2.html");
    }

    public WebView getContent() {
        return m_content;
    }

    public void setCallback(JSWebViewCallback callback) {
        m_callback = callback;
    }

    public void onDestroy() {
        removeAllViews();
        m_content.removeAllViews();
        m_content.destroy();
        // Once this is null, any later call to a method that uses the WebView throws a
        // NullPointerException.
        m_content = null;
    }

    public interface JSWebViewCallback {
        public void onLoadUrl(String url);
        public void onPageFinished();
    }
}
