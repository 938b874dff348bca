/*
 * Creates a role, then levels it up, checking three places for each step. The rig runs init, and a
 * session with loginType 9 is put in place before login yields a user id. The reports must appear
 * in a fixed order with the role fields, and the stub server must record three role reports, all
 * for the logged-in user.
 */
package com.cybenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cybenia.modules.datareport.adapter.AdvertStatusEnum;
import com.cybenia.sdk.model.AldUserData;
import com.cybenia.sdk.model.RoleData;

import com.cybenia.user.AldUserInitData;
import com.cybenia.user.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SdkServer;

/** S10: role create / login / level-up reach the server, the channel and the data report module. */
@RunWith(RobolectricTestRunner.class)
public class RoleReportTest {
    @Rule
    public final CoreTestRig rig = new CoreTestRig();


    @Test
    public void roleReportsReachServerChannelAndDataReports() throws Exception {
        rig.init();
        assertTrue(rig.waitFor("init:true", 20000));
        Session guest = new Session();
        // The session is set before login, and the test waits for a user id to appear.
        guest.loginType = 9;
        AldUserInitData.getInstance().mSession = guest;
        AldGameManger.getInstance().login(rig.activity);
        assertTrue(rig.await(() -> AldUserData.getInstance().getUserId() != null, 20000));
        String userId = AldUserData.getInstance().getUserId();
        RoleData role = new RoleData();
        role.setRoleId("r7");
        role.setRoleName("Knight");
        role.setRoleLevel("12");
        role.setServerId("s2");
        role.setServerName("Alpha");
        // vipLevel is set by reflection; the expected data later reads it as role_vip_level.
        CoreTestRig.set(role, "vipLevel", "3");

        AldGameManger.getInstance().roleCreate(rig.activity, role);
        // a created role also logs in
        assertEquals(List.of(AdvertStatusEnum.GAME_CREATE_ROLE, AdvertStatusEnum.ROLE_ADD,
                AdvertStatusEnum.GAME_LOGIN_ROLE, AdvertStatusEnum.ROLE_LOGIN), rig.reports.subList(rig.reports.indexOf(AdvertStatusEnum.GAME_CREATE_ROLE), rig.reports.size()));
        // reportData holds only the latest data per status, which is enough since each status
        // appears once here.
        assertEquals("12", rig.reportData.get(AdvertStatusEnum.ROLE_ADD).getString("role_level"));
        assertEquals("3", rig.reportData.get(AdvertStatusEnum.ROLE_LOGIN).getString("role_vip_level"));
        assertEquals("r7", rig.reportData.get(AdvertStatusEnum.GAME_LOGIN_ROLE).getString("role_id"));

        role.setRoleLevel("13");
        // An empty VIP level is expected to leave role_vip_level out of the upgrade report
        // entirely.
        CoreTestRig.set(role, "vipLevel", "");
        AldGameManger.getInstance().roleLevelUp(rig.activity, role);
        assertEquals("13", rig.reportData.get(AdvertStatusEnum.ROLE_UPGRADE).getString("role_level"));
        assertFalse(rig.reportData.get(AdvertStatusEnum.ROLE_UPGRADE).has("role_vip_level"));
        assertEquals("13", rig.reportData.get(AdvertStatusEnum.GAME_UPDATE_LEVEL).getString("role_level"));

        // the server took create, login and level, each for this user
        assertTrue(rig.await(() -> SdkServer.ROLE_REPORTS.size() == 3, 20000));
        // Server reports may arrive in any order, so they are sorted before comparing.
        List<String> taken = new ArrayList<>();
        for (JSONObject report : SdkServer.ROLE_REPORTS) {
            assertEquals(userId, report.getString("user_id"));
            taken.add(report.getString("action") + ":" + report.getString("role_level"));
        }
        Collections.sort(taken);
        assertEquals(List.of("create:12", "level:13", "login:12"), taken);
    }
}
