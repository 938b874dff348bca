package com.cybenia.module.datareport;

import android.content.Context;

import com.cybenia.base.tools.futils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps WanXiang's two queues in the app's files across restarts: the raw events waiting to be
 * batched (encrypted = false) and the encrypted batches waiting to be sent or retried (true).
 */
public class QueueStorage {

    private static File file(Context context, boolean encrypted) {
        return new File(context.getFilesDir(), encrypted ? "wanxiang_quest_queue.json" : "wanxiang_event_queue.json");
    }

    /**
     * An unreadable or damaged file gives an empty queue.
     */
    public static Queue<EventWrapper> loadQueue(Context context, boolean encrypted) {
        Queue<EventWrapper> queue = new ConcurrentLinkedQueue<>();
        File file = file(context, encrypted);
        if (!file.exists()) {
            return queue;
        }
        try {
            JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                queue.add(EventWrapper.fromJson(array.getJSONObject(i)));
            }
        } catch (IOException | JSONException e) {
            Logger.e("QueueStorage load " + file.getName() + " failed: " + e);
        }
        return queue;
    }

    /**
     * Writes a temporary file and renames it over the old one, so a crash never leaves half a queue.
     */
    public static synchronized void saveQueue(Context context, Queue<EventWrapper> queue, boolean encrypted) {
        File file = file(context, encrypted);
        File tmp = new File(file.getPath() + ".tmp");
        try {
            JSONArray array = new JSONArray();
            for (EventWrapper wrapper : queue) {
                array.put(wrapper.toJson());
            }
            try (FileOutputStream out = new FileOutputStream(tmp)) {
                out.write(array.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (!tmp.renameTo(file)) {
                throw new IOException("rename to " + file.getName() + " failed");
            }
        } catch (IOException | JSONException e) {
            Logger.e("QueueStorage save " + file.getName() + " failed: " + e);
        }
    }
}
