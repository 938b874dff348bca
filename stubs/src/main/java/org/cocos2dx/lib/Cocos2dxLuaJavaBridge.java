// Stands in for the cocos2d-x engine's org.cocos2dx.lib.Cocos2dxLuaJavaBridge: prints and keeps each call into Lua.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
    private static final List<String> sCalls = new ArrayList<>();

    public static void callLuaFunctionWithString(int luaFunctionId, String value) {
        System.out.println("-> Lua function " + luaFunctionId + ": " + value);
        synchronized (sCalls) {
            sCalls.add(luaFunctionId + ":" + value);
        }
    }

    /** Each call so far, as "functionId:string", oldest first; clear() empties it. */
    public static List<String> getCalls() {
        synchronized (sCalls) {
            return new ArrayList<>(sCalls);
        }
    }

    public static void clear() {
        synchronized (sCalls) {
            sCalls.clear();
        }
    }
}
