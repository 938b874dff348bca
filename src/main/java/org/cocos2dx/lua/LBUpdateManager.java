/*
 * Lazily created singleton that reports download state to Lua as an LB_LOAD_EVENT JSON message.
 * The first getInstance creates the instance and binds it to the activity taken from
 * MelleRelManager. lua_setCallBack stores the static Lua handle and forces that creation, so a
 * bound instance exists once Lua has registered.
 */
package org.cocos2dx.lua;

import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class LBUpdateManager{
    private static LBUpdateManager _instance;
    /**
     * Lazily created. The first call also binds the activity taken from MelleRelManager.
     */
    public static LBUpdateManager getInstance()
    {
        if(_instance == null)
        {
            Log.i("LBUpdateManager", "LBUpdateManager getInstance");
            _instance = new LBUpdateManager();
            _instance.init();
        }
        return _instance;
    }
    private Cocos2dxActivity _activity;
    /**
     * Static, so the handle is shared by the single instance and does not depend on when
     * getInstance first runs.
     */
    private static int lua_CallBack;
    private Object _promptObj;
    private int _type;
    private String _downError;
    /**
     * The load starts with type 0 and no error text.
     */
    public LBUpdateManager(){
        _type = 0;
        _downError = "";
    }

    public void onCreate(Cocos2dxActivity activity){
        _activity = activity;
    }
    public static void quit(){

    }

    public static void lua_setCallBack(int callBack) {
        Log.i("rider", "luaCallbackFun " + callBack);
        lua_CallBack = callBack;
        getInstance();
    }
    private void init(){
        Cocos2dxActivity activity = MelleRelManager.getMelleRelManager().getActivity();
        onCreate(activity);
        _activity = activity;
    }
    /**
     * Posts the Lua call to the GL thread. It needs _activity to be bound, which init does on
     * creation.
     */
    private void callLuaHandler(final String data){
        _activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Log.i("LBUpdateManager", "LBUpdateManager callLuaHandler");
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(lua_CallBack,data);
            }
        });
    }
    public static void continueDownload(){
    }
    private void setDownProgressCallBack(){
    }
    private int loadProgress;


    private long downSize;
    private long totalDownSize;
    private int zipProgress;
    /**
     * Packs the current load state into one message. With every counter at its default it gives
     * event "LB_LOAD_EVENT" with type 0, loadProgress 0, downSize 0, totalDownSize 0 and
     * zipProgress 0. A JSONException leaves "".
     */
    public String getLoadData(){
        JSONObject jsonObject = new JSONObject();
        String msg = "";

        try{
            jsonObject.put("event", "LB_LOAD_EVENT");

            jsonObject.put("type", _type);

            jsonObject.put("loadProgress", loadProgress);
            jsonObject.put("downSize", downSize);
            jsonObject.put("totalDownSize", totalDownSize);
            jsonObject.put("zipProgress", zipProgress);
            msg = jsonObject.toString();
        }catch (JSONException e){
            e.printStackTrace();
        }
        return msg;
    }
}
