/*
 * Robolectric tests of the launch-image picker, driven through the shadow of AppActivity. setUp
 * resets the shell's statics, launches the game, registers Lua handler 21 and makes a fresh empty
 * target folder. pick() starts the picker and checks its request, and image() writes a solid red
 * PNG to answer it with. The tests expect three things: an answered pick becomes launch_imgN.png
 * with N one past the existing file, the old file is removed, and "21:<path>" reaches Lua once the
 * GL thread has drained. A cancelled or unasked result must leave no call and no file.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchCameraTest {
    /**
     * JUnit creates a new folder tree for each test and deletes it afterwards, so launch images
     * never carry over between tests.
     */
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();
    private AppActivity mActivity;
    private String mDir;

    @Before
    public void setUp() throws Exception {
        LuaShell.reset();
        mActivity = LuaShell.launch();
        // The handler id 21 shows up as the "21:" prefix of every call that Cocos2dxLuaJavaBridge
        // records, as the assertions below expect.
        LaunchCameraManager.lua_setCallBack(21);
        // The trailing slash matters because every expected path is built by plain concatenation,
        // as in mDir + "launch_img2.png".
        mDir = mTmp.newFolder("launch").getPath() + "/";
    }

    /**
     * Each call starts a new picker request and returns it, so a test can answer that exact intent
     * with receiveResult.
     */
    private ShadowActivity.IntentForResult pick() {
        LaunchCameraManager.createActivityShow(mDir);
        ShadowActivity.IntentForResult picker = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(2, picker.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        return picker;
    }

    /**
     * The files go in the temp root, not in mDir, so the file count checked in mDir sees only
     * launch images.
     */
    private File image(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = mTmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    // G8
    @Test
    public void pickedImageIsSavedAsNextLaunchImageAndPathGoesToLua() throws Exception {
        // A pre-existing launch_img1 makes the next name launch_img2, and the test later expects
        // launch_img1 to be deleted.
        assertTrue(new File(mDir + "launch_img1.png").createNewFile());
        shadowOf(mActivity).receiveResult(pick().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(image("a.png", 48, 32))));
        // The Lua call is posted to the GL thread, so the list of calls is only complete after
        // waitGL.
        LuaShell.waitGL(mActivity);
        assertEquals(Arrays.asList("21:" + mDir + "launch_img2.png"), Cocos2dxLuaJavaBridge.getCalls());
        assertFalse(new File(mDir + "launch_img1.png").exists());
        Bitmap saved = BitmapFactory.decodeFile(mDir + "launch_img2.png");
        // scaled to the frame: 960 wide at most 640 high, so a portrait view gives 640 high
        View gl = mActivity.getGLSurfaceView();
        // For a 480 by 800 view this expects 640 * 480 / 800 = 384 pixels wide, with integer
        // division dropping any fraction.
        assertEquals(640 * gl.getWidth() / gl.getHeight(), saved.getWidth());
        assertEquals(640, saved.getHeight());
        // A pixel inside the image must still be pure red after scaling and PNG saving.
        assertEquals(Color.RED, saved.getPixel(3, 3));

        // a picker answering with a content address
        Uri content = Uri.parse("content://media/external/images/media/7");
        // The shadow ContentResolver serves b.png for this content Uri, so the picked data is read
        // through the resolver rather than from a file path.
        shadowOf(mActivity.getContentResolver()).registerInputStream(content, new FileInputStream(image("b.png", 20, 20)));
        shadowOf(mActivity).receiveResult(pick().intent, Activity.RESULT_OK, new Intent().setData(content));
        LuaShell.waitGL(mActivity);
        // Index 1 is the second Lua call. The counter went from img2 to img3, and img2 must be
        // gone.
        assertEquals("21:" + mDir + "launch_img3.png", Cocos2dxLuaJavaBridge.getCalls().get(1));
        assertFalse(new File(mDir + "launch_img2.png").exists());
    }

    @Test
    public void cancelledPickOrUnaskedResultSendsNothing() throws Exception {
        shadowOf(mActivity).receiveResult(pick().intent, Activity.RESULT_CANCELED, null);
        // a result with no pick pending is ignored
        Intent unasked = new Intent(Intent.ACTION_GET_CONTENT);
        // This request comes from the activity itself, not from createActivityShow. After the
        // cancelled pick above, its answer finds no pick pending.
        mActivity.startActivityForResult(unasked, 2);
        shadowOf(mActivity).receiveResult(unasked, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(image("c.png", 10, 10))));
        LuaShell.waitGL(mActivity);
        assertTrue(Cocos2dxLuaJavaBridge.getCalls().isEmpty());
        // An empty target folder shows that neither the cancel nor the unasked result wrote a
        // launch image.
        assertEquals(0, new File(mDir).list().length);
    }
}
