package com.cybenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cybenia.base.tools.parmas.ConfigINIUtil;
import com.cybenia.common.model.InitResultInfo;
import com.cybenia.common.util.Utils;
import com.cybenia.modules.datareport.adapter.AdvertStatusEnum;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** S1: applicationOnCreate then init: reports, channel init, server init data, onInitFinished. */
@RunWith(RobolectricTestRunner.class)
public class GameInitTest {
    private String mSdkUrl;

    @After
    public void restoreUrl() {
        if (mSdkUrl != null) {
            ConfigINIUtil.VALUES.put("SDK_URL", mSdkUrl);
        }
    }

    @Test
    public void initFetchesInitDataThenTellsTheGame() throws Exception {
        CoreTestRig rig = new CoreTestRig();
        InitResultInfo.getInstance().webPay = "";
        rig.init();
        assertTrue(rig.waitFor("init:true", 5000));
        assertEquals(AdvertStatusEnum.SDK_INITIALIZATION_START, rig.reports.get(0));
        assertTrue(rig.reports.contains(AdvertStatusEnum.SDK_INIT));
        assertTrue(rig.reports.contains(AdvertStatusEnum.SDK_INITIALIZATION_COMPLETE));
        assertEquals(ConfigINIUtil.VALUES.get("SDK_URL"), InitResultInfo.getInstance().webPay);
        assertTrue(InitResultInfo.getInstance().silentLogin);
        // the device was reported to the server once
        assertTrue(rig.await(() -> Utils.SpUtils.getBooleanValue(rig.app, "ald_device_activated"), 5000));
    }

    @Test
    public void initFailsWhenTheServerDoesNotAnswer() throws Exception {
        CoreTestRig rig = new CoreTestRig();
        mSdkUrl = ConfigINIUtil.VALUES.get("SDK_URL");
        ConfigINIUtil.VALUES.put("SDK_URL", "http://127.0.0.1:1/");
        rig.init();
        assertTrue(rig.waitFor("init:false", 5000));
        assertFalse(rig.game.contains("init:true"));
        assertFalse(rig.reports.contains(AdvertStatusEnum.SDK_INITIALIZATION_COMPLETE));
        assertFalse(Utils.SpUtils.getBooleanValue(rig.app, "ald_device_activated"));
    }
}
