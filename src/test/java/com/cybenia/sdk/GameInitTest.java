/*
 * Tests SDK init through CoreTestRig in two cases. In one, the stub server answers: the test
 * expects init:true, the start and complete reports, webPay taken from init and the device
 * activation flag. In the other, the URL points where nothing answers: the test expects
 * init:false, and a retry must drop the first wake lock, with onDestroy releasing the last one.
 */
package com.cybenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.PowerManager;

import com.cybenia.base.tools.parmas.ConfigINIUtil;
import com.cybenia.common.model.InitResultInfo;
import com.cybenia.common.util.Utils;
import com.cybenia.modules.datareport.adapter.AdvertStatusEnum;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

/** S1: applicationOnCreate then init: reports, channel init, server init data, onInitFinished. */
@RunWith(RobolectricTestRunner.class)
public class GameInitTest {
    @Rule
    public final CoreTestRig rig = new CoreTestRig();

    @Test
    public void initFetchesInitDataThenTellsTheGame() throws Exception {
        InitResultInfo.getInstance().webPay = "";
        rig.init();
        assertTrue(rig.waitFor("init:true", 20000));
        assertEquals(AdvertStatusEnum.SDK_INITIALIZATION_START, rig.reports.get(0));
        assertTrue(rig.reports.contains(AdvertStatusEnum.SDK_INIT));
        assertTrue(rig.reports.contains(AdvertStatusEnum.SDK_INITIALIZATION_COMPLETE));
        // Passes only when init set webPay to the SDK_URL the rig chose.
        assertEquals(ConfigINIUtil.VALUES.get("SDK_URL"), InitResultInfo.getInstance().webPay);
        assertTrue(InitResultInfo.getInstance().silentLogin);
        // the server confirmed the device activation
        assertTrue(rig.await(() -> Utils.SpUtils.getBooleanValue(rig.app, "ald_device_activated"), 20000));
    }

    @Test
    public void initFailsWhenTheServerDoesNotAnswer() throws Exception {
        // Assumes nothing listens on loopback port 1, so every request fails; the rule's after()
        // restores the saved URL.
        ConfigINIUtil.VALUES.put("SDK_URL", "http://127.0.0.1:1/");   // the rule puts it back
        rig.init();
        assertTrue(rig.waitFor("init:false", 20000));
        assertFalse(rig.game.contains("init:true"));
        assertFalse(rig.reports.contains(AdvertStatusEnum.SDK_INITIALIZATION_COMPLETE));
        assertFalse(Utils.SpUtils.getBooleanValue(rig.app, "ald_device_activated"));

        // the game tries again: one screen lock stays held, and it is released with the activity
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        assertTrue(first.isHeld());
        rig.init();
        // Two entries: the first init:false plus the retry's result, whichever it is.
        assertTrue(rig.await(() -> rig.game.size() == 2, 20000));
        // The retry must have released the lock from the first attempt.
        assertFalse(first.isHeld());
        // onDestroy must release the lock the retry took.
        AldGameManger.getInstance().onDestroy(rig.activity);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
