/*
 * Reads a script of calls, one per line, and replays them against the launched game. Plain lines
 * name a class and a static method with arguments and run on the GL thread. Lines starting with @
 * act as the device: battery, accelerometer, picking or cancelling a file, closing the web page.
 * After each line settle runs the UI looper, waits for GL and keeps any picker intent or
 * WebActivity the call started, which later @pick, @cancel and @close lines act on. A line that
 * throws is printed and the script continues.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.cocos2dx.lua.webURL.WebActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game's start (no Surefire name, so not a test): launches AppActivity, then plays Lua's calls
 * from the file named by -Dcalls, each on the GL thread as the engine makes them.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    private AppActivity mGame;
    private WebActivity mWeb;
    private Intent mPicker;

    @Test
    public void start() throws Exception {
        // The script path comes from the system property calls, with the resource file as default.
        File calls = new File(System.getProperty("calls", "src/test/resources/lua_calls.txt"));
        LuaShell.reset();
        mGame = LuaShell.launch();
        System.out.println("AppActivity started; playing " + calls);
        for (String line : Files.readAllLines(calls.toPath())) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            List<String> words = new ArrayList<>();
            // A word is either a double-quoted run, quotes dropped and spaces kept, or any run of
            // non-spaces. E.g. FtToolsManager copyToClipboard "invite code 42" gives three words:
            // class, method, one argument.
            Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
            while (m.find()) {
                words.add(m.group(1) != null ? m.group(1) : m.group(2));
            }
            System.out.println((line.startsWith("@") ? "device: " : "Lua -> Java: ") + line);
            try {
                if (line.startsWith("@")) {
                    device(words);
                } else {
                    callFromLua(words);
                }
            } catch (Throwable t) {
                System.out.println("   threw " + t);
            }
            settle();
        }
        // Prints whatever the script left on the clipboard, or nothing if there is no clip.
        ClipboardManager cm = (ClipboardManager) mGame.getSystemService(Context.CLIPBOARD_SERVICE);
        System.out.println("clipboard: " + (cm.hasPrimaryClip() ? cm.getPrimaryClip().getItemAt(0).getText() : ""));
    }

    /** A static method by name and argument count, arguments converted to its parameter types. */
    private void callFromLua(List<String> words) throws Throwable {
        // Slashes become dots, e.g. org/cocos2dx/lua/LBUpdateManager becomes
        // org.cocos2dx.lua.LBUpdateManager; a bare FtToolsManager gets the org.cocos2dx.lua
        // package.
        String name = words.get(0).replace('/', '.');
        Class<?> c = Class.forName(name.contains(".") ? name : "org.cocos2dx.lua." + name);
        // Every word after class and method is an argument.
        Object[] args = new Object[words.size() - 2];
        Method method = null;
        // Only public static methods with matching name and argument count qualify; if several
        // match, the last one found is kept.
        for (Method each : c.getMethods()) {
            if (each.getName().equals(words.get(1)) && Modifier.isStatic(each.getModifiers())
                    && each.getParameterCount() == args.length) {
                method = each;
            }
        }
        if (method == null) {
            throw new NoSuchMethodException(words.get(1) + " with " + args.length + " arguments");
        }
        for (int i = 0; i < args.length; i++) {
            Class<?> type = method.getParameterTypes()[i];
            String word = words.get(i + 2);
            // int, float and boolean are parsed from the word; any other parameter type is passed
            // the word as a String.
            args[i] = type == int.class ? Integer.valueOf(word) : type == float.class ? Float.valueOf(word)
                    : type == boolean.class ? Boolean.valueOf(word) : word;
        }
        Method call = method;
        // Slot 0 holds the return value and slot 1 a throwable, both written on the GL thread and
        // read here only after waitGL.
        Object[] outcome = new Object[2];
        mGame.runOnGLThread(() -> {
            try {
                outcome[0] = call.invoke(null, args);
            } catch (Throwable t) {
                // Unwraps InvocationTargetException to the method's own exception so the printed
                // line names it.
                outcome[1] = t.getCause() != null ? t.getCause() : t;
            }
        });
        LuaShell.waitGL(mGame);
        if (outcome[1] != null) {
            throw (Throwable) outcome[1];
        }
        // Return values are printed only for non-void methods.
        if (call.getReturnType() != void.class) {
            System.out.println("   returns " + outcome[0]);
        }
    }

    private void device(List<String> words) {
        String what = words.get(0);
        if (what.equals("@battery")) {
            Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
            battery.putExtra(BatteryManager.EXTRA_LEVEL, Integer.parseInt(words.get(1)));
            // Scale is fixed at 100, so the level word is the percentage, e.g. @battery 42 means
            // 42 percent.
            battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
            mGame.sendBroadcast(battery);
        } else if (what.equals("@sensor")) {
            SensorManager sm = (SensorManager) mGame.getSystemService(Context.SENSOR_SERVICE);
            // Three words give x, y and z for every accelerometer listener, e.g. @sensor 1.5 -2
            // 9.8.
            float[] values = {Float.parseFloat(words.get(1)), Float.parseFloat(words.get(2)), Float.parseFloat(words.get(3))};
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(values).build());
        } else if ((what.equals("@pick") || what.equals("@cancel")) && mPicker != null) {
            // @pick with a path returns RESULT_OK with that file's URI, while @cancel or a bare
            // @pick returns RESULT_CANCELED. mPicker is then cleared so each picker is answered
            // once.
            Intent picked = words.size() > 1 ? new Intent().setData(Uri.fromFile(new File(words.get(1)))) : null;
            shadowOf(mGame).receiveResult(mPicker, picked != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, picked);
            mPicker = null;
        } else if (what.equals("@close") && mWeb != null) {
            ((ViewGroup) page(mWeb, 0)).getChildAt(2).performClick();
            System.out.println("   WebActivity finishing: " + mWeb.isFinishing());
            mWeb = null;
        } else {
            // Also reached by @pick, @cancel or @close when nothing is open for them.
            throw new IllegalStateException("nothing to do " + what + " with");
        }
    }

    private static View page(Activity activity, int index) {
        // Walks content, its first child, then that child's child at index; in WebActivity index 1
        // is the WebView.
        return ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index);
    }

    /** Runs what the call left on the UI and GL threads, and opens the activities it started. */
    private void settle() throws Exception {
        // An exception from a UI task is printed so the script can go on.
        try {
            shadowOf(mGame.getMainLooper()).idle();
        } catch (Throwable t) {
            System.out.println("   UI thread threw " + t);
        }
        LuaShell.waitGL(mGame);
        ShadowActivity.IntentForResult forResult = shadowOf(mGame).getNextStartedActivityForResult();
        // A request code below zero marks a plain start, which is not kept as a picker.
        if (forResult != null && forResult.requestCode >= 0) {
            mPicker = forResult.intent;
            System.out.println("   opened " + mPicker.getAction() + " " + mPicker.getType() + " for request " + forResult.requestCode);
        }
        Intent started;
        // Drains every started activity; only a WebActivity is built, and setup runs it through
        // create, start and resume.
        while ((started = shadowOf(mGame).getNextStartedActivity()) != null) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(WebActivity.class.getName())) {
                mWeb = Robolectric.buildActivity(WebActivity.class, started).setup().get();
                System.out.println("   WebActivity shows " + shadowOf((WebView) page(mWeb, 1)).getLastLoadedUrl()
                        + " under its " + page(mWeb, 0).getClass().getSimpleName());
            }
        }
    }
}
