/*
 * Lets Lua pick an image from the device, scales it to fit 960x640, saves it as a PNG under a path
 * prefix given by Lua, and sends the saved path to the registered Lua callback on the GL thread.
 * createActivityShow opens a picker with request code 2 and sets launchFlag. The hosting activity
 * must forward its results to onActivityResult on the singleton, which acts only while that flag
 * is set. setActivity must run first, because both steps use the static _activity.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class LaunchCameraManager {
    private int launchIndex;
    private static String _savePath;
    private static boolean launchFlag;

    private static LaunchCameraManager _launchCameraManager;

    public static LaunchCameraManager getLaunchCameraManager()
    {
        if (_launchCameraManager == null)
        {
            _launchCameraManager = new LaunchCameraManager();
            // File numbering starts at 1, and each save moves it forward by one.
            _launchCameraManager.launchIndex = 1;
        }
        return _launchCameraManager;
    }

    private static int lua_CallBack;
    public static void lua_setCallBack(int callBack)
    {

        lua_CallBack = callBack;
    }

    private static Cocos2dxActivity _activity;
    public void setActivity(Cocos2dxActivity activity) {
        _activity = activity;
    }

    /**
     * savePath is joined directly to the file name, so it needs its own trailing separator.
     */
    public static void createActivityShow(String savePath) {

        _savePath = savePath;
        launchFlag = true;
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        _activity.startActivityForResult(intent, 2);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        Log.e("cocos ", "requestCode = "+requestCode + "   resultCode = "+ resultCode);

        if(!launchFlag)
        {
            return;
        }

        // The flag is cleared before the data check, so a cancelled pick also ends the pending
        // request and a later result is ignored. The request code itself is not checked.
        launchFlag = false;
        if (data == null || data.getData() == null)
        {
            return;
        }
        String url = data.getData().getPath();
        Log.e("cocos ", "url = "+url);
        int width = _activity.getGLSurfaceView().getWidth();
        int height = _activity.getGLSurfaceView().getHeight();

        // Fits the image to 960 wide, or to 640 tall when that would be too tall. A 1920x1080
        // surface gives 1080*960/1920 = 540, which is at most 640, so the size is 960x540. A
        // 1080x1920 surface gives 1706, which is over 640, so the size becomes 640*1080/1920 = 360
        // wide by 640 tall.
        int targetHeight = height * 960 / width;
        int targetWidth;

        if (targetHeight > 640) {
            targetWidth = 640 * width / height;
            targetHeight = 640;
        } else {
            targetWidth = 960;
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // ARGB_4444 asks the decoder for 16 bits per pixel.
        opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
        opts.outWidth = targetWidth;
        opts.outHeight = targetHeight;

        // Read through the content resolver, which opens content and file addresses alike.
        Bitmap image;
        try (InputStream in = _activity.getContentResolver().openInputStream(data.getData())) {
            image = BitmapFactory.decodeStream(in, null, opts);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // outWidth and outHeight only report the decoded size; the image is scaled to the target here.
        image = Bitmap.createScaledBitmap(image, targetWidth, targetHeight, true);
        final String savedPath = saveMyBitmap("launch_img",image);
        _activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Lua receives the saved file path as a plain string, not as JSON.
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(lua_CallBack, savedPath);
            }
        });

    }

    /**
     * Deletes the file at the current index, then writes the next one: with launchIndex 1,
     * launch_img1.png is removed and launch_img2.png written. Each pick therefore gets a new name
     * and replaces the previous file.
     */
    private String saveMyBitmap(String name,Bitmap bitmap){
        String savePath = _savePath;
        File file = new File(savePath+name+launchIndex+".png");
        if(file.isFile() && file.exists())
        {
            file.delete();
        }
        launchIndex++;
        savePath = savePath+name+launchIndex+".png";
        file = new File(savePath);

        try {
            file.createNewFile();
        } catch (IOException e) {

        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file, false);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // PNG is lossless, so the quality value 20 does not reduce the image.
        bitmap.compress(Bitmap.CompressFormat.PNG, 20, out);
        try {
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return savePath;
    }

}
