/*
 * Checks two static helpers of PluginBase without any activity or server. The pay function list is
 * a JSON object that maps function names to 1. loginParam builds a four-key login object from its
 * four strings and turns any null into an empty string.
 */
package com.mellerel.forald;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * P6: PluginBase's pay function list and login payload.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginBaseTest {

    @Test
    public void payFuncListFlagsEachFunction() throws Exception {
        JSONObject list = PluginBase.getPayFuncList();
        // Nine entries in all, of which three names are checked here, each flagged with 1.
        assertEquals(9, list.length());
        assertEquals(1, list.getInt("init"));
        assertEquals(1, list.getInt("callOtherFunction"));
        assertEquals(1, list.getInt("onModuleCallback"));
    }

    @Test
    public void loginParamTurnsNullIntoEmpty() throws Exception {
        JSONObject full = PluginBase.loginParam("u7", "sig", "Ann", "1700000000");
        assertEquals("u7", full.getString("uid"));
        assertEquals("sig", full.getString("access_token"));
        assertEquals("Ann", full.getString("user_name"));
        assertEquals("1700000000", full.getString("timestamp"));

        // All-null input still yields all four keys, each holding an empty string rather than
        // being left out.
        JSONObject empty = PluginBase.loginParam(null, null, null, null);
        assertEquals(4, empty.length());
        assertEquals("", empty.getString("uid"));
        assertEquals("", empty.getString("access_token"));
        assertEquals("", empty.getString("user_name"));
        assertEquals("", empty.getString("timestamp"));
    }
}
