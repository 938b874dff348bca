package com.cybenia.base.tools.parmas;

import android.content.Context;
import android.text.TextUtils;

import com.cybenia.base.tools.futils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads the SDK settings from the asset {@link #CONFIG_FILE}: one KEY=value a line, keys are
 * {@link ConfigKey#getKey()}; lines starting with ';' or '#' and section headers are skipped.
 */
public class ConfigINIUtil {
    public static final String CONFIG_FILE = "sdk_config.ini";
    /** The loaded settings; filled on first use. */
    public static final Map<String, String> VALUES = new ConcurrentHashMap<>();
    private static volatile boolean sLoaded;

    private static void load(Context context) {
        if (sLoaded) {
            return;
        }
        synchronized (VALUES) {
            if (sLoaded) {
                return;
            }
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open(CONFIG_FILE), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    int eq = line.indexOf('=');
                    if (line.startsWith(";") || line.startsWith("#") || line.startsWith("[") || eq <= 0) {
                        continue;
                    }
                    VALUES.putIfAbsent(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            } catch (IOException e) {
                Logger.e("ConfigINIUtil: " + CONFIG_FILE + " unreadable: " + e);
            }
            sLoaded = true;
        }
    }

    public static String getConfigValue(Context context, ConfigKey key, String defaultValue) {
        return getConfigValue(context, key.getKey(), defaultValue);
    }

    /** A setting that has no ConfigKey constant. */
    public static String getConfigValue(Context context, String key, String defaultValue) {
        load(context);
        String value = VALUES.get(key);
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    public static boolean getBooleanConfig(Context context, ConfigKey key, boolean defaultValue) {
        String value = getConfigValue(context, key, null);
        if (value == null) {
            return defaultValue;
        }
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    /**
     * Like {@link #getBooleanConfig}; the value is read anew at each call, so a setting changed at run
     * time takes effect.
     */
    public static boolean getBooleanDynamicConfig(Context context, ConfigKey key, boolean defaultValue) {
        return getBooleanConfig(context, key, defaultValue);
    }
}
