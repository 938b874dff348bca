package org.cocos2dx.lua.webURL;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import org.cocos2dx.lua.webURL.view.TitleLayout;

/**
 * Shows the page of the intent extra "url" under a title bar; the bar's close button finishes it.
 */
public class WebActivity extends Activity {
    private TitleLayout mTitleLayout;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleLayout = new TitleLayout(this);
        mTitleLayout.setEnableClose(true);

        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this page, and the page title goes to the title bar.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                mTitleLayout.setText(title);
            }
        });

        LinearLayout parentView = new LinearLayout(this);
        parentView.setOrientation(LinearLayout.VERTICAL);
        parentView.addView(mTitleLayout);
        parentView.addView(mWebView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(parentView);

        String url = getIntent().getStringExtra("url");
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }
}
