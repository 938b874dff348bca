package com.cybenia.user.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cybenia.api.AldWebViewInterface;
import com.cybenia.api.ApiClient;
import com.cybenia.base.tools.parmas.ConfigINIUtil;
import com.cybenia.base.tools.parmas.ConfigKey;
import com.cybenia.sdk.GameSdkImpl;
import com.cybenia.user.view.ui.ProgressWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** S14: the web page, full screen and floating, offline and without a url. */
@RunWith(RobolectricTestRunner.class)
public class WebviewPageActivityTest {
    private static final String PAGE = "http://127.0.0.1:18765/help";

    private WebviewPageActivity start(Intent intent) {
        ActivityController<WebviewPageActivity> c = Robolectric.buildActivity(WebviewPageActivity.class, intent);
        return c.setup().get();
    }

    private Intent page(String url) {
        return new Intent(RuntimeEnvironment.getApplication(), WebviewPageActivity.class).putExtra("webview_url", url);
    }

    private View view(WebviewPageActivity a, String id) {
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    private ProgressWebView webView(WebviewPageActivity a) {
        return (ProgressWebView) ((ViewGroup) view(a, "gowan_webview_container")).getChildAt(0);
    }

    @Test
    public void fullScreenShowsBarAndBackWalksHistoryThenFinishes() {
        WebviewPageActivity a = start(page(PAGE));
        WebView web = webView(a);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(PAGE, shadow.getLastLoadedUrl());
        assertEquals(View.VISIBLE, view(a, "ald_webview_bottom").getVisibility());
        assertFalse(web.getSettings().getJavaScriptEnabled());
        assertNull(shadow.getJavascriptInterface("gowanWebview"));

        shadow.setCanGoBack(true);
        view(a, "gowan_webview_back").performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(a.isFinishing());

        shadow.setCanGoBack(false);
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void floatingSlidesInHidesBarAndClosesFromThePage() {
        WebviewPageActivity a = start(page(PAGE).putExtra("IS_VIEW_FLOATING", true));
        View body = view(a, "ald_webview_body");
        body.getViewTreeObserver().dispatchOnPreDraw();
        int height = a.getResources().getDisplayMetrics().heightPixels;
        assertEquals((int) (height * 0.9f), body.getLayoutParams().height);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals((int) (height * 0.1f), body.getTranslationY(), 1f);

        assertEquals(View.GONE, view(a, "ald_webview_bottom").getVisibility());
        WebView web = webView(a);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        AldWebViewInterface bridge = (AldWebViewInterface) shadowOf(web).getJavascriptInterface("gowanWebview");
        bridge.pay("http://127.0.0.1:18765/pay");
        ShadowLooper.idleMainLooper();
        assertFalse(a.isFinishing());
        bridge.close();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
    }

    @Test
    public void offlineShowsTheNetworkErrorPage() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        WebviewPageActivity a = start(page(PAGE));
        ShadowWebView shadow = shadowOf(webView(a));
        assertNull(shadow.getLastLoadedUrl());
        String expected = a.getString(a.getResources().getIdentifier("ald_network_error_try", "string", a.getPackageName()));
        assertEquals(expected, shadow.getLastLoadData().data);
        assertTrue(expected.contains("Network error"));
    }

    @Test
    public void emptyUrlToastsAndFinishes() {
        WebviewPageActivity a = start(page(""));
        assertTrue(a.isFinishing());
        assertEquals("url为空", ShadowToast.getTextOfLatestToast());
        a = start(new Intent(RuntimeEnvironment.getApplication(), WebviewPageActivity.class));
        assertTrue(a.isFinishing());
    }

    @Test
    public void customerServiceOpensThePageAtTheCustomerServiceUrl() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        GameSdkImpl.getInstance().applicationOnCreate(RuntimeEnvironment.getApplication());
        GameSdkImpl.getInstance().skipCustomerService(game, null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        WebviewPageActivity a = start(intent);
        String url = shadowOf(webView(a)).getLastLoadedUrl();
        assertEquals(ApiClient.getInstance().getWebCustomerServiceUrl(a), url);
        assertTrue(url, url.startsWith(ConfigINIUtil.getConfigValue(a, ConfigKey.SDK_URL, "") + "service/index?"));
    }
}
