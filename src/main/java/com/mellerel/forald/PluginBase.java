/*
 * Builds the JSON payloads the plugin hands to the framework: the login object that PluginImpl
 * turns into a verification token, and a fixed table of the function names this channel supports.
 */
package com.mellerel.forald;

import com.mellerel.framework.util.MelleRelLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginBase {


    /**
     * Null arguments become empty strings, so all four keys are always present, and the token
     * argument is stored under access_token.
     */
    public static final JSONObject loginParam(String uid, String token, String userName, String timestamp) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("uid", uid == null ? "" : uid);
            jsonObj.put("access_token", token == null ? "" : token);
            jsonObj.put("user_name", userName == null ? "" : userName);
            jsonObj.put("timestamp", timestamp == null ? "" : timestamp);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObj;
    }




    public static JSONObject getPayFuncList() {
        
            JSONObject result = new JSONObject();
        try {
            // Each supported function name maps to 1; if parsing fails, the empty object created
            // above is returned instead.
            String funclist = "{\"init\":1,\"callOtherFunction\":1,\"onPauseGame\":1,\"openHomePage\":1,\"onResumeGame\":1,\"onActivityResult\":1,\"onDestroy\":1,\"onEnterGame\":1,\"onModuleCallback\":1}";
            result  = new JSONObject(funclist);
            MelleRelLog.e("getPayFuncList", "母包解析payFunclist 成功");
        } catch (JSONException e) {
        e.printStackTrace();
        }
        
        return result;
    }

}
