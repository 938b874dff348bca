/*
 * Robolectric tests of the in-game web screens, each on a freshly reset and launched AppActivity.
 * loadWebURL must start WebActivity with the url, and that activity must show a TitleLayout above
 * a WebView loading the url, with a close button that finishes it. ExitLayout must show its
 * default title and tip, and its setters must change them. DrawableUtils must give null for an
 * unknown drawable name. The view lookups rely on fixed child positions, so reordering the layouts
 * breaks the casts here.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.cocos2dx.lua.webURL.WebActivity;
import org.cocos2dx.lua.webURL.utils.DrawableUtils;
import org.cocos2dx.lua.webURL.view.ExitLayout;
import org.cocos2dx.lua.webURL.view.TitleLayout;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewsTest {
    private AppActivity mActivity;

    @Before
    public void setUp() throws Exception {
        LuaShell.reset();
        mActivity = LuaShell.launch();
    }

    // G5
    @Test
    public void loadWebURLOpensPageUnderTitleBarAndCloseFinishes() {
        // A loopback url is enough, because the shadow WebView only records the url it was asked
        // to load and fetches nothing.
        String url = "http://127.0.0.1:18765/notice?id=3";
        FtToolsManager.loadWebURL(url);
        // Robolectric only records the started intent, so WebActivity is built from that same
        // intent and sees its extras.
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());

        WebActivity web = Robolectric.buildActivity(WebActivity.class, started).setup().get();
        // The first child of android.R.id.content is the layout root: child 0 is the title bar and
        // child 1 is the page.
        ViewGroup content = (ViewGroup) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        TitleLayout title = (TitleLayout) content.getChildAt(0);
        WebView page = (WebView) content.getChildAt(1);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());

        // In TitleLayout, child 0 is the back image, child 1 the title text and child 2 the close
        // button.
        View back = title.getChildAt(0);
        View close = title.getChildAt(2);
        assertNotNull(((android.widget.ImageView) back).getDrawable());
        assertEquals(View.VISIBLE, close.getVisibility());
        assertFalse(web.isFinishing());
        close.performClick();
        // Clicking close must call finish() on the WebActivity itself.
        assertTrue(web.isFinishing());
    }

    // G10
    @Test
    public void exitLayoutShowsTitleAndTipAndSettersChangeThem() {
        ExitLayout exit = new ExitLayout(mActivity);
        LinearLayout parent = (LinearLayout) exit.getChildAt(0);
        TitleLayout title = (TitleLayout) parent.getChildAt(0);
        TextView titleText = (TextView) title.getChildAt(1);
        TextView tip = (TextView) parent.getChildAt(1);
        assertEquals("註銷", titleText.getText().toString());
        assertEquals("您確定要註銷嗎？", tip.getText().toString());
        // The exit layout hides the back button, so only the close button is left in its title
        // bar.
        assertEquals(View.GONE, title.getChildAt(0).getVisibility());

        exit.setTitle("Log out");
        exit.setTip("Really log out?");
        assertEquals("Log out", titleText.getText().toString());
        assertEquals("Really log out?", tip.getText().toString());

        // the close button finishes only a WebActivity, never the game
        title.setEnableClose(true);
        // The layout sits in AppActivity, not in a WebActivity, so the click must leave the game
        // running.
        title.getChildAt(2).performClick();
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void missingDrawableNameGivesNull() {
        // Drawables are looked up by resource name, and an unknown name must give null rather than
        // throw.
        assertNull(DrawableUtils.getDrawable(mActivity, "yz_ic_no_such_icon"));
        assertNotNull(DrawableUtils.getDrawable(mActivity, "yz_ic_web_close"));
    }
}
