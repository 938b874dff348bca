/*
 * Shows a personalized popup: an image inside a GoodCommentDialog, where taps lead to an in-app
 * review flow, a gift-code screen or a browser link, depending on the popup type, url and gift
 * code. init builds and shows the dialog and wires both buttons. It stores the activity and dialog
 * in static fields that CloseDialogsListener and the delayed runnables read. Nested helpers load a
 * remote image as a view background and poll until an activity window accepts touches.
 * UploadImageView lets the user pick a screenshot, and reporting it runs ReportGoodCommentTask on
 * a thread with its own looper.
 */
package com.cybenia.common.module.personal_popup;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cybenia.api.ApiCallBack;
import com.cybenia.api.ApiClient;
import com.cybenia.base.tools.Utils;
import com.cybenia.base.tools.futils.Logger;
import com.cybenia.common.util.LoggerUtil;
import com.cybenia.sdk.GameSdkImpl;
import com.cybenia.user.view.activity.GiftCodeActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * PopPersonal creates this view with new and calls init. What appears on screen is the dialog that
 * init shows, not this LinearLayout.
 */
public class GoodCommentView extends LinearLayout implements View.OnClickListener {
    /**
     * These are static so CloseDialogsListener and the delayed runnables can reach the current
     * activity and dialog. Each init overwrites both.
     */
    static Activity mActivity;
    static GoodCommentDialog goodCommentDialog;
    /**
     * Both image views are looked up inside the dialog by init, so they change with every init
     * call.
     */
    ImageView good_common_img;
    ImageView click_back;
    ExecutorService executorService;
    /**
     * Counts review-flow launches in the current dialog. For the positive_reviews type it decides
     * whether a tap starts the review flow (0) or closes the dialog (non-zero).
     */
    int clickNum = 0;

    public GoodCommentView(Context context) {
        super(context);
    }

    public GoodCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoodCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Reads type, url and gift code from the GoodCommentInfo singleton, so PopPersonal.checkPop
     * must have filled them before this call.
     */
    public void init(final Activity activity, Bitmap bitmap) {
        final String type = GoodCommentInfo.getInstance().getType();
        final String url = GoodCommentInfo.getInstance().getUrl();
        final String giftCode = GoodCommentInfo.getInstance().getGiftCode();
        init(activity,bitmap,type,url,giftCode);
    }

    /**
     * Ids are resolved by name through Utils.ResUtil, so the dialog layout must contain
     * good_common_img and good_common_cancel.
     */
    public void init(final Activity activity, Bitmap bitmap, final String type, final String url, final String giftCode) {
        mActivity = activity;
        executorService = Executors.newCachedThreadPool();
        // Reset so that each new dialog starts at the review-flow step.
        clickNum = 0;
        final GoodCommentDialog thisDialog = new GoodCommentDialog(mActivity);
        goodCommentDialog = thisDialog;
        thisDialog.setCanceledOnTouchOutside(false); // 点击dialog外部不消失
        thisDialog.setCancelable(true); // 允许按返回键取消
        thisDialog.show();
        good_common_img = thisDialog.findViewById(Utils.ResUtil.getResId(mActivity, "id", "good_common_img"));
        good_common_img.setImageBitmap(bitmap);
        click_back = thisDialog.findViewById(Utils.ResUtil.getResId(mActivity, "id", "good_common_cancel"));
        good_common_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d("点击-个性化弹窗内容页面 type:" + type);
                // For positive_reviews, the first tap sets clickNum to 1, launches the review flow
                // and then falls through to open url if one is set. The second tap dismisses the
                // dialog, then opens the gift-code screen if giftCode is non-empty, otherwise the
                // url.
                if (!TextUtils.isEmpty(type) && type.equals("positive_reviews")) {
                    if (clickNum != 0) {
                        thisDialog.dismiss();
                        if (!TextUtils.isEmpty(giftCode)) {
                            Logger.d("giftCode:" + giftCode);
                            // GiftCodeActivity starts 200 ms after dismiss, posted to the main
                            // looper. It uses the static mActivity, which a later init may have
                            // replaced by then.
                            Handler myHandler = new Handler(Looper.getMainLooper());
                            myHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mActivity.startActivity(new Intent(mActivity, GiftCodeActivity.class));
                                }
                            }, 200);
                        } else if (!TextUtils.isEmpty(url)) {
                            Logger.d("url:" + url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            mActivity.startActivity(intent);
                        }
                        // Returning here keeps the second tap from also reaching the url block
                        // below.
                        return;
                    }
                    clickNum++;
                    GameSdkImpl.getInstance().launchReviewFlow(mActivity);
                }
                // Reached on every tap for other types, and on the first positive_reviews tap, so
                // the url opens alongside the review flow.
                if (!TextUtils.isEmpty(url)) {
                    Logger.d("url:" + url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    mActivity.startActivity(intent);
                }
            }
        });
        click_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d("点击-个性化弹窗关闭按钮");
                thisDialog.dismiss();
                // The gift-code screen follows closing only after the review flow was launched at
                // least once in this dialog.
                if (clickNum > 0 && !TextUtils.isEmpty(giftCode)) {
                    Logger.d("giftCode:" + giftCode);
                    Handler myHandler = new Handler(Looper.getMainLooper());
                    myHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.startActivity(new Intent(mActivity, GiftCodeActivity.class));
                        }
                    }, 200);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    public static class ImageBackgroundLoader {

        /**
         * Downloads and decodes on the AsyncTask worker thread, then sets the background on the UI
         * thread in onPostExecute. Any exception, or a stream BitmapFactory cannot decode, yields
         * null, and the background stays as it was.
         */
        public static void setBackgroundFromUrl(final ImageView imageView, final String imageUrl) {
            new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... voids) {
                    try {
                        URL url = new URL(imageUrl);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        // try-with-resources closes the stream before the finally block
                        // disconnects.
                        try (InputStream input = connection.getInputStream()) {
                            return BitmapFactory.decodeStream(input);
                        } finally {
                            connection.disconnect();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    if (bitmap != null) {
                        BitmapDrawable background = new BitmapDrawable(imageView.getResources(), bitmap);
                        imageView.setBackground(background);
                    }
                }
            }.execute();
        }
    }

    /**
     * Checks 1.5 s after the call and then every 1.5 s on the main thread until the window is
     * touchable. For example, if it becomes touchable at the third check, action runs about 4.5 s
     * after the call. If the activity is null or finishing at a check, polling stops and action
     * never runs.
     */
    public static void waitUntilTouchable( final Activity activity, Runnable action) {

        final Handler handler = new Handler(Looper.getMainLooper());

        // 每隔1.5秒检查一次是否可触摸
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity == null || activity.isFinishing()) {
                    Log.e("TouchableWatcher", "Activity 已结束，停止检测");
                    return;
                }

                boolean touchable = isWindowTouchable(activity);
                Log.d("TouchableWatcher", "窗口是否可触摸: " + touchable);

                if (touchable) {
                    Log.d("TouchableWatcher", "检测到 Activity 可触摸，执行 action()");
                    action.run();  // 可触摸后才执行 action
                } else {
                    handler.postDelayed(this, 1500); // 继续等待
                }
            }
        }, 1500);
    }


    /**
     * The window is touchable when the FLAG_NOT_TOUCHABLE bit is clear in its layout flags.
     */
    private static boolean isWindowTouchable(Activity activity) {
        int flags = activity.getWindow().getAttributes().flags;
        return (flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0;
    }

    /**
     * Opens the image picker as soon as it is created and finishes after any result. instance
     * holds the last created one so CloseDialogsListener can finish it.
     */
    public static class UploadImageView extends Activity {
        public static UploadImageView instance;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Picks from external image storage; request code 0 is not checked in
            // onActivityResult.
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, 0);
            instance = this;

        }
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // A null intent, as when the picker is backed out of, ends the activity without a
            // report. resultCode is not checked, so any returned intent triggers the report.
            if(data == null){
                finish();
                return;
            }
            // The picked image's uri is not passed on; the report carries only the fields held in
            // GoodCommentInfo.
            requestGift();
            finish();
        }

        /**
         * Reports the picked screenshot for the current popup type; ReportGoodCommentTask needs a
         * thread of its own, since it loops on it.
         */
        private void requestGift() {
            new Thread(new ReportGoodCommentTask(null, GoodCommentInfo.getInstance().getType())).start();
        }
    }

    static class GiftCodeRequestCallback implements ApiCallBack {
        public void onFinish(String response) {
            LoggerUtil.d("goodComment-发起礼包码请求结果：" + response);
        }
    }

    /**
     * Dismisses both the clicked dialog and the static goodCommentDialog, so init must have run
     * first. When is_screenshot is 1 it also finishes the last UploadImageView, which therefore
     * must have been created.
     */
    static class CloseDialogsListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            GoodCommentView.goodCommentDialog.dismiss();
            if(GoodCommentInfo.getInstance().getIs_screenshot()==1){
                GoodCommentView.UploadImageView.instance.finish();
            }
        }
    }

    static class ReportGoodCommentTask implements Runnable {
        final GoodCommentView view;
        final String type;
        /** This worker's looper, quit by ReportAnsweredCallback once the report is answered. */
        Looper looper;

        /**
         * Looper.prepare gives this worker thread a message queue for the API callback. Looper.loop then
         * blocks the thread until the answer quits its looper.
         */
        public void run() {
            Looper.prepare();
            this.looper = Looper.myLooper();
            // Sends channel, user id, popup type and is_screenshot as strings. The callback quits
            // the looper that Looper.loop below blocks on.
            ApiClient.getInstance().reportGoodCommentData(GoodCommentInfo.getInstance().getChannel(), String.valueOf(GoodCommentInfo.getInstance().getUser_id()), this.type, String.valueOf(GoodCommentInfo.getInstance().getIs_screenshot()), new ReportAnsweredCallback(this));
            Looper.loop();
        }

        /**
         * UploadImageView passes null for view; only type is used by run.
         */
        ReportGoodCommentTask(GoodCommentView view, String type) {
            this.view = view;
            this.type = type;
        }

        static class ReportAnsweredCallback implements ApiCallBack {
            final ReportGoodCommentTask task;

            ReportAnsweredCallback(ReportGoodCommentTask task) {
                this.task = task;
            }

            /**
             * Logs success for any response; the body is not checked. The reporting thread then ends.
             */
            public void onFinish(String response) {
                LoggerUtil.d("goodComment-打点上报成功");
                this.task.looper.quit();
            }
        }
    }
}
