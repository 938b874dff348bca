// Stands in for the cocos2d-x engine's org.cocos2dx.lib.Cocos2dxActivity (GL thread and surface view).
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends Activity {
    private static Context sContext = null;

    // One worker thread stands for the engine's GL thread, where Lua runs.
    private final ExecutorService mGLThread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "GLThread");
        t.setDaemon(true);
        return t;
    });
    private View mGLSurfaceView;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        // The surface view fills the activity, as the engine's GL view does.
        FrameLayout frameLayout = new FrameLayout(this);
        mGLSurfaceView = new View(this);
        frameLayout.addView(mGLSurfaceView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(frameLayout);
    }

    public View getGLSurfaceView() {
        return mGLSurfaceView;
    }

    public void runOnGLThread(Runnable runnable) {
        mGLThread.execute(runnable);
    }

    @Override
    protected void onDestroy() {
        mGLThread.shutdown();
        super.onDestroy();
    }
}
