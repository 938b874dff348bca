/*
 * Shows a web page in a WebView, either full screen with a bottom bar or, when the
 * IS_VIEW_FLOATING extra is set, as a floating panel that slides in. onCreate resolves the URL,
 * sets up the window, sizes and animates the panel, and wires the back and close buttons. It then
 * calls initProgressWebView to build, configure and load the web view. The back button and system
 * back both go through doFinish, which steps back in web history before closing. closeWithAnim is
 * the floating-mode exit and uses the isClosing and endHeight state that onCreate sets up.
 */
package com.cybenia.user.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.cybenia.api.AldWebViewInterface;
import com.cybenia.api.ApiClient;
import com.cybenia.common.util.Utils;
import com.cybenia.common.util.futils.Logger;
import com.cybenia.user.view.ui.ProgressWebView;

public class WebviewPageActivity extends Activity {
	private String url;
	private ProgressWebView progressWebView;
	private RelativeLayout mWebViewBody;
	/**
	 * Set by the first pre-draw pass, so the entrance animation runs at most once for this view
	 * tree.
	 */
	private boolean entered = false;
	/**
	 * Guards closeWithAnim, so repeated taps during the exit animation start no second animation
	 * and no second finish.
	 */
	private boolean isClosing = false;

	/**
	 * True when the floating panel enters from the left; it is read from IS_ON_LEFT_EDGE and
	 * defaults to true.
	 */
	private boolean mOnLeftEdge = true;
	private boolean isFloat;
	private AldWebViewInterface aldWebViewInterface;

	/**
	 * Vertical translations in pixels: startHeight is where the portrait panel comes to rest, and
	 * endHeight is the offset it enters from and slides back to on close.
	 */
	private int startHeight;
	private int endHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		url = getIntent().getStringExtra("webview_url");
		isFloat = getIntent().getBooleanExtra("IS_VIEW_FLOATING", false);
		// Any non-null CUSTOMER_SERVICE_URL extra overrides webview_url; only its presence counts,
		// not its value.
		if (getIntent().getStringExtra("CUSTOMER_SERVICE_URL") != null) {
			url = ApiClient.getInstance().getWebCustomerServiceUrl(this);
		}
		// Finishing here returns before the layout or web view exist, which is why onDestroy
		// checks progressWebView for null.
		if (TextUtils.isEmpty(url)) {
			Utils.ToastUtil.show(this, "url为空");
			finish();
			return;
		}
		try {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// From API 28 the window may draw into the short-edge display cutout, so the full-screen
		// content is not kept out of the notch area.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);
		}
		// Window features must be requested before setContentView adds content, or Android throws
		// an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(Utils.ResUtil.getResId(WebviewPageActivity.this, "layout", "google_webview_page"));


		RelativeLayout bottomLinearLayout = findViewById(
				Utils.ResUtil.getResId(WebviewPageActivity.this, "id", "ald_webview_bottom"));

		if (isFloat) {
			mOnLeftEdge = getIntent().getBooleanExtra("IS_ON_LEFT_EDGE", true);
			boolean isLand = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// Landscape: the panel takes half the screen width at full height and slides in
			// horizontally.
			if (isLand) {
				mWebViewBody = findViewById(Utils.ResUtil.getResId(this, "id", "ald_webview_body"));

				ViewGroup.LayoutParams lpBody = mWebViewBody.getLayoutParams();
				int screenWidth = dm.widthPixels;
				lpBody.width = screenWidth / 2;
				lpBody.height = ViewGroup.LayoutParams.MATCH_PARENT;
				mWebViewBody.setLayoutParams(lpBody);
				// closing slides the full-height panel down off the screen
				endHeight = dm.heightPixels;

				mWebViewBody.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// Removing the listener first makes this a one-shot hook that runs after
						// layout, when getWidth returns the real width.
						mWebViewBody.getViewTreeObserver().removeOnPreDrawListener(this);
						if (!entered) {
							entered = true;
							int bodyWidth = mWebViewBody.getWidth();

							// The final position is 0 on the left edge and bodyWidth on the right.
							// With a 2400 px screen and a 1200 px panel, a right-edge panel moves
							// from 2400 to 1200 and fills the right half.
							float endTx = mOnLeftEdge ? 0 : bodyWidth;
							if (mOnLeftEdge) {
								mWebViewBody.setTranslationX(-bodyWidth); // 贴左屏外
							} else {
								mWebViewBody.setTranslationX(screenWidth); // 贴右屏外（紧挨右边缘）
							}

							mWebViewBody.animate()
									.translationX(endTx)
									.setDuration(280)
									.setInterpolator(new DecelerateInterpolator())
									.start();
						}
						// Returning true lets the current frame go ahead and draw.
						return true;
					}
				});

			} else {

				// Portrait example: on a 2000 px tall screen the panel is 1800 px high, enters
				// from a 1200 px downward offset and settles 200 px below the top.
				startHeight = (int) (dm.heightPixels * 0.1f);
				endHeight = (int) (dm.heightPixels * 0.6f);

				mWebViewBody = findViewById(Utils.ResUtil.getResId(this, "id", "ald_webview_body"));
				mWebViewBody.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						mWebViewBody.getViewTreeObserver().removeOnPreDrawListener(this);

						if (!entered) {
							entered = true;
							mWebViewBody.setTranslationY(endHeight);
							mWebViewBody.animate().translationY(startHeight)
									.setDuration(280).setInterpolator(new DecelerateInterpolator())
									.start();
						}
						return true;
					}
				});
				ViewGroup.LayoutParams lp = mWebViewBody.getLayoutParams();
				lp.height = (int) (dm.heightPixels * 0.9f);
				mWebViewBody.setLayoutParams(lp);
			}

			// Floating mode hides the bottom bar and creates the JavaScript bridge. The bridge's
			// close callback finishes at once, without the slide-out animation.
			bottomLinearLayout.setVisibility(View.GONE);
			aldWebViewInterface = new AldWebViewInterface(this);
			aldWebViewInterface.setWebViewH5Listener(new AldWebViewInterface.WXWebViewListener() {
				@Override
				public void isClose() {
					finish();
				}

				@Override
				public void onPay(String url) {

				}
			});
		} else {
			bottomLinearLayout.setVisibility(View.VISIBLE);
		}

		findViewById(Utils.ResUtil.getResId(WebviewPageActivity.this, "id", "gowan_webview_back"))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						doFinish();
					}
				});

		// Unlike the back button, the close button ignores web history.
		findViewById(Utils.ResUtil.getResId(this, "id", "gowan_close")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isFloat) {
					closeWithAnim();
				} else {
					finish();
				}
			}
		});

		initProgressWebView(this);
	}

	private void closeWithAnim() {
		if (isClosing) return;
		isClosing = true;

		// Slides the panel down to endHeight and only then finishes. overridePendingTransition(0,
		// 0) turns off the default window transition, so the slide is the only exit animation.
		mWebViewBody.animate().translationY(endHeight).setDuration(220)
				.setInterpolator(new AccelerateInterpolator())
				.withEndAction(() -> {
					if (!isFinishing()) {
						finish();
						overridePendingTransition(0, 0);
					}
				}).start();

	}


	private void initProgressWebView(final Context activity) {

		// The web view is created in code and added to the layout's container rather than
		// inflated.
		progressWebView = new ProgressWebView(this);
		progressWebView.setProgressBarVisible(false);
		progressWebView.setVerticalScrollBarEnabled(true);
		progressWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		FrameLayout theLayout = findViewById(
				Utils.ResUtil.getResId(WebviewPageActivity.this, "id", "gowan_webview_container"));
		theLayout.addView(progressWebView);


		WebSettings webSettings = progressWebView.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setSupportZoom(true);
		webSettings.setSaveFormData(true);
		webSettings.setSavePassword(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportMultipleWindows(false);
		webSettings.setDomStorageEnabled(true);

		// JavaScript and the gowanWebview bridge are turned on only in floating mode, the only
		// mode that creates aldWebViewInterface. The 38 px bottom padding also applies only in
		// that mode.
		if (isFloat && aldWebViewInterface != null) {
			theLayout.setPadding(0, 0, 0, 38);
			progressWebView.setHorizontalScrollBarEnabled(false);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setJavaScriptEnabled(true);
			progressWebView.addJavascriptInterface(aldWebViewInterface, "gowanWebview");
		}

		webSettings.setGeolocationEnabled(true);
		// These directories are app-private.
		webSettings.setDatabasePath(getDir("databases", Context.MODE_PRIVATE).getPath());
		webSettings.setGeolocationDatabasePath(getDir("geolocation", Context.MODE_PRIVATE).getPath());
		webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().sync();
		// When offline, a localized string resource is rendered as HTML instead of requesting the
		// URL.
		if (ApiClient.isNetworkConnected(activity)) {
			progressWebView.loadUrl(url);
		} else {
			String html = getResources().getString(Utils.ResUtil.getResId(activity, "string", "ald_network_error_try"));
			progressWebView.loadData(html, "text/html; charset=UTF-8", null);
		}

		// Both clients only log or call the default behaviour; they add no navigation handling of
		// their own.
		progressWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Logger.d("onPageStarted");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Logger.d("onPageFinished");
			}
		});

		progressWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

		});
	}

	@Override
	public void onBackPressed() {
		doFinish();
	}

	private void doFinish() {
		// Back first walks the page history. Only when no history is left does it close, with the
		// slide animation in floating mode.
		if (null != progressWebView && progressWebView.canGoBack()) {
			progressWebView.goBack();
		} else {
			if (isFloat) {
				closeWithAnim();
			} else {
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroying the WebView releases its resources; the null check covers the early finish on
		// an empty URL.
		if (progressWebView != null) {
			progressWebView.destroy();
		}
	}
}
