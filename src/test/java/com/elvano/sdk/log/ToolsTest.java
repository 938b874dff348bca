/*
 * Robolectric tests of the Tools helpers that read device and network data. Each test sets values
 * through Robolectric shadows of TelephonyManager, ConnectivityManager and secure settings, or
 * relies on the test app's version and assets, and checks what Tools reads back. Robolectric gives
 * each test a fresh application, so values set in one test don't reach another.
 */
package com.elvano.sdk.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void deviceCookieIsEightLettersMadeOnce() {
        String cookie = Tools.getDeviceCookie(app);
        assertTrue(cookie, cookie.matches("[A-Za-z]{8}"));
        // A second call returns the same cookie, so it is made once and then reused.
        assertEquals(cookie, Tools.getDeviceCookie(app));
    }

    @Test
    public void versionAndDeviceId() {
        assertEquals("1.0", Tools.getVersionName(app));
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        shadowOf(tm).setDeviceId("864000");
        // The device id joins the phone's device id, the Android id and a trailing 0 with
        // underscores.
        assertEquals("864000_a1b2_0", Tools.getDeviceId(app));
        shadowOf(tm).setDeviceId(null);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        // With neither value available, each part falls back to 0, giving 0_0_0.
        assertEquals("0_0_0", Tools.getDeviceId(app));
    }

    @Test
    public void networkTypeAndConnection() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(mobile).setExtraInfo("cmnet");
        shadowOf(cm).setActiveNetworkInfo(mobile);
        // The network type is the active network's extra info. With no active network a fixed text
        // comes back and the network counts as not connected.
        assertEquals("cmnet", Tools.getNetworkType(app));
        assertTrue(Tools.isNetworkConnected(app));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("network unavailable", Tools.getNetworkType(app));
        assertFalse(Tools.isNetworkConnected(app));
    }

    @Test
    public void channelAndConfigFromAssets() {
        // The expected ids match the test app's configuration; readXML reads a named asset into a
        // key-value map.
        assertEquals("1024", Tools.getChannelId(app));
        assertEquals("3001", Tools.getConfigId(app));
        assertEquals("1001", Tools.readXML(app, "spsdk_config").get("osdk_game_id"));
        // A missing asset gives an empty map rather than an error.
        assertTrue(Tools.readXML(app, "no_such_asset").isEmpty());
    }

    @Test
    public void operatorFromImsiPrefix() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSubscriberId("460011234567890");
        // The operator is chosen by the IMSI prefix: 46001 maps to chinaUnicom and 46020 to
        // chinaTietong.
        assertEquals("chinaUnicom", Tools.getNetOperator(app));
        shadowOf(tm).setSubscriberId("460201234567890");
        assertEquals("chinaTietong", Tools.getNetOperator(app));
        shadowOf(tm).setSubscriberId("310260000000000");
        // A foreign prefix or no IMSI at all gives other.
        assertEquals("other", Tools.getNetOperator(app));
        shadowOf(tm).setSubscriberId(null);
        assertEquals("other", Tools.getNetOperator(app));
    }

    @Test
    public void installedFlag() {
        assertFalse(Tools.isInstalled(app));
        // The flag starts unset in the fresh application; setInstalled reports true, and the flag
        // then reads as set.
        assertTrue(Tools.setInstalled(app));
        assertTrue(Tools.isInstalled(app));
    }
}
