/*
 * Drives the review prompt popup. checkPop fetches its settings from the server into the shared
 * GoodCommentInfo, then, unless TodayUtil.isGoMarketCommon reports true, a fresh GoodComment runs
 * goGoodComment. That method picks a counting type from display_times and from the date and count
 * kept in the now_date SharedPreferences. GoodCommentNode then shows the GoodCommentView at once
 * or after display_node minutes, and GoodCommentShowtimeNum updates the stored count.
 * closeGoodComment cancels a popup still waiting on mHandler.
 */
package com.cybenia.common.module.personal_popup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.cybenia.api.ApiClient;
import com.cybenia.base.tools.futils.FLogger;
import com.cybenia.common.callback.ResultInfoCallBack;
import com.cybenia.common.model.ResultInfo;
import com.cybenia.common.util.LoggerUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好评引导单例类，需要在activity中展示dialog为此类私有属性
 */
public class GoodComment {
    private static GoodComment instance;
    /**
     * Set by goGoodComment and read again by GoodCommentShowtimeNum, so goGoodComment must run
     * first on the same instance.
     */
    SharedPreferences sharedPreferences;//在sp中存储一些当前次数的相关信息
    SharedPreferences.Editor editor;
    String display_nowdate_sp;
    int display_time_sp;
    boolean isSameDay;//是否为同一天
    /**
     * Bound to the looper of the thread that creates the instance, so delayed popups run on that
     * thread.
     */
    public Handler mHandler = new Handler();
    private GoodCommentView goodCommentView;
    private GoodComment() {

    }

    public static GoodComment getInstance() {
        if (instance == null ){
            instance = new GoodComment();
        }
        return instance;
    }

    //========================================================跟进后台参数进行初步筛选，展示弹窗====================================================

    public void checkPop(final Context mContext, String gameId, String userId, String channelId){
        ApiClient.getInstance().apiPopup(gameId, userId, channelId, new ResultInfoCallBack() {
            @Override
            public void onFinish(ResultInfo info) {
                // Only code 0 with non-null data reaches the parsing; other results are only
                // logged.
                if (info.code == 0) {
                    String data = info.data;
                    if (data == null) {
                        FLogger.d("goodComment-返回数据为空:" + info.msg);
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // Numeric settings arrive as text and are parsed only when present; absent
                        // ones keep their earlier values.
                        if(jsonObject.has("is_screenshot")){
                            GoodCommentInfo.getInstance().setIs_screenshot(Integer.parseInt(jsonObject.optString("is_screenshot")));
                        }
                        if(jsonObject.has("display_node")){
                            GoodCommentInfo.getInstance().setDisplay_node(Integer.parseInt(jsonObject.optString("display_node")));
                        }
                        GoodCommentInfo.getInstance().setTitle(jsonObject.optString("title"));
                        // The content field receives the bg_image value.
                        GoodCommentInfo.getInstance().setContent(jsonObject.optString("bg_image"));
                        GoodCommentInfo.getInstance().setAppraise_url(jsonObject.optString("appraise_url"));
                        if(jsonObject.has("display_times")){
                            GoodCommentInfo.getInstance().setDisplay_times(Integer.parseInt(jsonObject.optString("display_times")));
                        }
                        GoodCommentInfo.getInstance().setComment_img(jsonObject.optString("comment_img"));
                        GoodCommentInfo.getInstance().setScreenshot_img(jsonObject.optString("screenshot_img"));
                        if (!new TodayUtil().isGoMarketCommon(mContext)){
                            LoggerUtil.d("goodComment-发起好评激活");
                            // A new instance, not the singleton, runs the popup and is stored in
                            // GoodCommentInfo.
                            GoodComment mGoodComment = new GoodComment();
                            mGoodComment.goGoodComment(mContext);
                            GoodCommentInfo.getInstance().setGoodComment(mGoodComment);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    FLogger.d("goodComment-返回code:" + info.msg);
                }
            }
        });
    }


    /**
     * 开始判断弹窗 条件
     */
    public void goGoodComment(Context context) {//最外层判断次数
        // The counting types work as follows. Type 0 is display_times 0, shown with no count kept.
        // Type 1 means no date has been stored yet. Type 2 is the same day with a count left. Type
        // 3 is a new day, which restarts the count from display_times. On the same day with a
        // count of 0 or less, nothing is shown.
        sharedPreferences = context.getSharedPreferences("now_date", Context.MODE_PRIVATE); //同一天与否标记
        //最外层轮询进行弹窗显示
        if (GoodCommentInfo.getInstance().getDisplay_times() == 0) {
            LoggerUtil.d("goodComment-显示次数为无限次");
            //显示次数无限时
            //1按节点打开弹窗
            GoodCommentNode(context, 0);

        } else {
            //显示次数有限时
            LoggerUtil.d("goodComment-显示次数有限");
            editor = sharedPreferences.edit();
            display_nowdate_sp = sharedPreferences.getString("display_nowdate_sp", "");//返回sp里存储的日期，用于判断是否为上次登录的日期
            if (display_nowdate_sp == ""){
                //1按节点打开弹窗
                GoodCommentNode(context, 1);
            } else {
                LoggerUtil.d("goodComment-sp存储的时间为:" + display_nowdate_sp);
                //获取时间
                TodayUtil todayUtil = new TodayUtil();
                isSameDay = todayUtil.isToday(display_nowdate_sp);
                if (isSameDay) {
                    // With display_times 3, the first show stores 2, and later shows that day
                    // store 1 and then 0. After that this check stops the popup until the date
                    // changes.
                    display_time_sp = sharedPreferences.getInt("display_time_sp", 0); //剩余次数
                    if (display_time_sp > 0) {
                        //1按节点打开弹窗
                        GoodCommentNode(context, 2);
                    } else {
                        LoggerUtil.d("goodComment-显示次数小于等于0，不再弹出");
                        return;
                    }
                } else {//不是同一天
                    //1按节点打开弹窗
                    GoodCommentNode(context, 3);
                }
            }
        }
    }

    /**
     * 显示节点
     * @param mContext
     */
    private void GoodCommentNode(Context mContext, int showtimeType) {
        // mContext must be an Activity, since it is cast for GoodCommentView.init.
        if (GoodCommentInfo.getInstance().getDisplay_node() == 0) {
            LoggerUtil.d("goodComment-登录后立刻打开弹窗");
            //实例化自定义dialog
            goodCommentView = new GoodCommentView(mContext);
            goodCommentView.init((android.app.Activity) mContext, null);
            GoodCommentShowtimeNum(showtimeType);
        } else {

            LoggerUtil.d("goodComment-登录后的" + GoodCommentInfo.getInstance().getDisplay_node() + "分钟后打开弹窗");
            // display_node is in minutes, so 3 gives 3 * 60 * 1000 = 180000 ms.
            int showtime = GoodCommentInfo.getInstance().getDisplay_node() * 60 * 1000;
            Runnable showDialogTask = new Runnable() {
                @Override
                public void run() { //更新ui
                    //实例化自定义dialog
                    goodCommentView = new GoodCommentView(mContext);
                    goodCommentView.init((android.app.Activity) mContext, null);
                    // Counts change only when the popup actually opens, so a delayed popup
                    // cancelled by closeGoodComment uses up nothing.
                    GoodCommentShowtimeNum(showtimeType);
                }
            };
            mHandler.postDelayed(showDialogTask, showtime);

        }
    }

    /**
     * 判断弹窗出现时的相关数值操作
     */
    private void GoodCommentShowtimeNum(int showtimeType) {
        // The stored date is written only for types 1 and 3; type 2 keeps the date and lowers the
        // stored count by one.
        switch (showtimeType){
            case 0:
                LoggerUtil.d("goodComment-次数不做操作");
                //次数不做操作
                break;
            case 1:
                editor = sharedPreferences.edit();
                LoggerUtil.d("goodComment-首次运行程序");
                //首次运行程序
                //次数
                int showtime = GoodCommentInfo.getInstance().getDisplay_times() - 1; //保存此次登录显示后的剩余次数
                LoggerUtil.d("goodComment-case1-显示次数：" + showtime);
                //记录此次时间
                editor.putString("display_nowdate_sp", new TodayUtil().getTime());
                //剩余次数
                editor.putInt("display_time_sp", showtime);
                // commit writes synchronously, so the new count is in place before the next
                // goGoodComment reads it.
                editor.commit();
                break;
            case 2:
                editor = sharedPreferences.edit();
                //在sp中剩余次数减一
                int isSomeDay_showtime = sharedPreferences.getInt("display_time_sp", 0) - 1;
                LoggerUtil.d("goodComment-case2-显示次数：" + isSomeDay_showtime);
                editor.putInt("display_time_sp", isSomeDay_showtime);
                editor.commit();
                break;
            case 3:
                //记录此次显示的时间
                editor = sharedPreferences.edit();
                editor.putString("display_nowdate_sp", new TodayUtil().getTime());
                //显示次数-1
                int nosameDay_showtime = GoodCommentInfo.getInstance().getDisplay_times() - 1; //保存此次登录显示后的剩余次数
                LoggerUtil.d("goodComment-case3-显示次数：" + nosameDay_showtime);
                editor.putInt("display_time_sp", nosameDay_showtime);
                editor.commit();
                break;
        }
    }
    /**
     * 释放资源
     */
    public void closeGoodComment(){
        // Removing every callback and message also drops a delayed popup that has not yet opened.
        mHandler.removeCallbacksAndMessages(null);
    }
}
