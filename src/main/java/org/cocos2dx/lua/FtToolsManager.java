/*
 * Static bridge between Android and the Lua layer of a Cocos2d-x game. Lua registers a function
 * handle with lua_setCallBack or Is64Bit, and events go back to it as JSON strings through
 * Cocos2dxLuaJavaBridge. A handle of 0 means none is registered, and the senders then drop their
 * events. callBackLua and sensorChange post their Lua calls to the GL thread, while saveCrashFile
 * calls the bridge directly on its caller's thread. UI work (web page, clipboard, crash) goes
 * through runOnUiThread. setActivity must run before anything that uses the activity, and
 * initSensor before the gravity start and stop calls, because those static fields begin null.
 */
package org.cocos2dx.lua;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.webURL.WebActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class FtToolsManager {
    private static AppActivity _activity = null;

    public static void setActivity(AppActivity activity) {
        _activity = activity;
    }

    /**
     * 是否是64位
     */
    private static int is64 = -1;
    /**
     * Handle of the Lua function that receives events; 0 means none. Both lua_setCallBack and
     * Is64Bit overwrite it.
     */
    private static int lua_CallBack;
    private static String _crashFilePath;
    private static SensorManager _sensorManager;
    private static Sensor _accelerometer;

    public static String getCrashFilePath() {
        return _crashFilePath;
    }

    /**
     * 陀螺仪
     */
    private static String _sensorMsg = "";


    public static void initSensor(SensorManager manager, Sensor sensor){
        _sensorManager = manager;
        _accelerometer = sensor;
    }

    public static void startGravityAnimate(){
        // Unregistering first keeps the activity from being registered twice when start is called
        // again.
        stopGravityAnimate();
        // The activity itself is passed as the sensor listener, so readings reach it at the normal
        // sensor rate.
        _sensorManager.registerListener(_activity, _accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public static void stopGravityAnimate(){
        _sensorManager.unregisterListener(_activity);
    }

    public static void crashFunc() {
        Log.i("ct", "crashFunc come in ");
        // throw null raises a NullPointerException on the UI thread, which crashes the app.
        _activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                // deliberate crash on the UI thread
                throw null;
            }
        });
    }

    public static void setCrashLogPath(String path) {
        _crashFilePath = path;
    }

    /**
     * Opens WebActivity on the UI thread, passing the url, a model class name and
     * theme_dialog=false as extras. SINGLE_TOP reuses a WebActivity already at the top of the
     * stack instead of stacking another.
     */
    public static void loadWebURL(final String url) {
        _activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Intent intent = new Intent(_activity, WebActivity.class);
                // 跳转类型
                String model = "org.cocos2dx.lua.webURL.WebModel";
                intent.putExtra("model", model);
                intent.putExtra("url", url);
                intent.putExtra("theme_dialog", false);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                _activity.startActivity(intent);
            }
        });
    }

    /**
     * Stores the callback, then replies with a "getCpuType" event carrying "ARM64" for a 64-bit
     * process and "OTHER" otherwise. is64 caches the answer (-1 unknown, 1 yes, 0 no), so the
     * process check runs only on the first call.
     */
    public static void Is64Bit(int callBack) {
        Log.i("rider", "Is64Bit " + callBack);
        lua_CallBack = callBack;
        if (is64 >= 0) {
            Log.i("Is64Bit", "is64");
            callBackLua("getCpuType", is64 == 1 ? "ARM64":"OTHER");
            return;
        }
        Log.i("Is64Bit", "enter");
        Log.i("Is64Bit", "SDK_INT 6.0");
        is64 = (android.os.Process.is64Bit() ? 1 : 0);
        Log.i("Is64Bit", "is64"+is64);

        callBackLua("getCpuType", is64 == 1 ? "ARM64":"OTHER");
    }

    /**
     * Scans this process's memory map and returns true only if a /system/lib64/ path appears
     * before any /system/lib/ path. An unreadable map or any error gives false.
     */
    private static boolean containLib64() {
        BufferedReader reader = null;
        boolean lib64Found = false;
        try {
            File file = new File("/proc/" + android.os.Process.myPid() + "/maps");
            reader = new BufferedReader(new FileReader(file));

            // the first system library path found decides the result
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contains("/system/lib64/")) {
                    lib64Found = true;
                    break;
                }
                if (line.contains("/system/lib/")) {
                    break;
                }
            }
        } catch (Throwable t) {
            Log.i("Is64Bit", "containLib64 error");
            t.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable t) {
                    t.printStackTrace();
                }

            }
        }
        return lib64Found;
    }

    public static void lua_setCallBack(int callBack) {
        Log.i("rider", "luaCallbackFun " + callBack);
        lua_CallBack = callBack;
    }

    public static void getBatteryLevel() {
        callBackLua("getBatteryLevel", ""+BatteryBroadCastReceiver.batteryLevel);
    }

    /**
     * The JSON message is built inside the runnable, on the GL thread, when it runs.
     */
    private static void callBackLua(final String event, final String data) {
        if (lua_CallBack == 0)
        {
            return;
        }
        _activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(lua_CallBack, getFuncMsg(event, data));
            }
        });
    }

    public static void saveCrashFile(final String time) {
        Log.i("ct", "saveCrashFile come in ");
        Log.i("ct", time);

        Log.i("ct", "lua_callback is " + lua_CallBack);
        // Unlike callBackLua, this method calls the bridge at once on the caller's thread rather
        // than posting to the GL thread.
        if (lua_CallBack == 0)
        {
            return;
        }
        Log.i("ct", "aaaaaaaaaaaaaaaaaa");
        Log.i("ct", getFuncMsg("saveCrashFile", time));
        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(lua_CallBack, getFuncMsg("saveCrashFile", time));

        Log.i("ct", "bbbbbbbbbbbbbbbbbbb");

    }

    /**
     * Wraps an event and its parameter, so ("getCpuType", "ARM64") gives an object with event
     * "getCpuType" and param "ARM64". A JSONException leaves "".
     */
    private static String getFuncMsg(String event, String param){
        JSONObject jsonObject = new JSONObject();
        String msg = "";
        try{
            jsonObject.put("event", event);
            jsonObject.put("param", param);

            msg = jsonObject.toString();
        }catch (JSONException e){
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * 陀螺仪传值给lua层
     */
    public static void sensorChange(float x,float y,float z){
        if(lua_CallBack == 0)
        {
            return;
        }
        _sensorMsg = "";
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("event", "GravityRotationEvent");
            // Both axes are negated and z is not sent; for example x = 1.5 is sent as -1.5.
            jsonObject.put("x", -1 * x);
            jsonObject.put("y", -1 * y);
            _sensorMsg = jsonObject.toString();
        }catch (JSONException e){
            e.printStackTrace();
        }
        // The runnable sends the message built for this event, whatever _sensorMsg holds by then.
        final String sensorMsg = _sensorMsg;
        _activity.runOnGLThread(new Runnable() {

            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(lua_CallBack, sensorMsg);
            }
        });
    }
    /**
     * copy 文本到粘贴板
     *
     * @param text 要复制的文本
     */
    public static void copyToClipboard(final String text) {
        // The try covers only posting the runnable. An exception inside run happens later on the
        // UI thread and is not caught here.
        try {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    ClipboardManager clipboard = (ClipboardManager) AppActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Copied Text", text);
                    clipboard.setPrimaryClip(clip);
                }
            };
            _activity.runOnUiThread(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
