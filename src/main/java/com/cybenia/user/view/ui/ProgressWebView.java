package com.cybenia.user.view.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * WebView with a thin loading bar along its top edge; the bar follows the page's progress at each
 * redraw and hides once loading ends, unless it is switched off.
 */
public class ProgressWebView extends WebView {
    private final ProgressBar mProgressBar;
    private boolean mProgressBarVisible = true;

    public ProgressWebView(Context context) {
        super(context);
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 6, 0, 0));
        mProgressBar.setMax(100);
        addView(mProgressBar);
    }

    public void setProgressBarVisible(boolean visible) {
        mProgressBarVisible = visible;
        mProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int progress = getProgress();
        mProgressBar.setProgress(progress);
        mProgressBar.setVisibility(mProgressBarVisible && progress < 100 ? View.VISIBLE : View.GONE);
        super.onDraw(canvas);
    }
}
