/*
 * Fetches personalized-popup settings from the API and keeps the main popup's fields in the
 * GoodCommentInfo singleton. For the main popup and each popup_list entry, it downloads the
 * background image, then schedules a GoodCommentView on the main-thread handler after the
 * configured delay in minutes. A show limit per user per 24-hour window is kept as counts in the
 * "now_date" shared preferences. checkPop is the entry point; positiveReview and processPopupItem
 * schedule shows; goGoodComment and goGoodCommentForPopupItem apply the limit; closeGoodComment
 * drops pending shows.
 */
package com.cybenia.common.module.personal_popup;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cybenia.api.ApiClient;
import com.cybenia.base.tools.futils.FLogger;
import com.cybenia.base.tools.futils.Logger;
import com.cybenia.common.callback.ResultInfoCallBack;
import com.cybenia.common.model.ResultInfo;
import com.cybenia.common.util.ImageDownloader;
import com.cybenia.common.util.LoggerUtil;
import com.cybenia.sdk.model.AldUserData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopPersonal {
  /**
   * 86,400,000 ms, which fits in int arithmetic before widening to long.
   */
  long oneDay = 24 * 60 * 60 * 1000; // 一天的毫秒数
  long displayStartTime;
  int numberOfTimesDisplayed = 0;
  
  SharedPreferences.Editor editor;
  SharedPreferences sharedPreferences;
  private GoodCommentView goodCommentView;
  
  /**
   * Set true when the API returns data; positiveReview returns early while it is false.
   */
  boolean isShow = false;
  private static PopPersonal instance;
  /**
   * Every scheduled show is posted through this one Handler, which is what lets closeGoodComment
   * cancel them all.
   */
  Handler handler = new Handler(Looper.getMainLooper());
  
  public static PopPersonal getInstance() {
    if (instance == null) {
      instance = new PopPersonal();
    }
    return instance;
  }
  
  private PopPersonal() {}
  
  public void checkPop(final Activity activity, String gameId, String userId, String channelId) {
    ApiClient.getInstance().apiPopup(gameId, userId, channelId, new ResultInfoCallBack() {
          public void onFinish(ResultInfo resultInfo) {
            // Only code 0 with non-null data is parsed. isShow becomes true before parsing, so a
            // body the JSONObject constructor rejects leaves isShow true with nothing scheduled.
            // The opt calls return defaults and do not throw.
            if (resultInfo.code == 0) {
              String jbData = resultInfo.data;
              if (jbData == null) {
                Logger.d("个性化弹窗-返回数据为空:" + resultInfo.msg);
                return;
              } 
              PopPersonal.this.isShow = true;
              try {
                JSONObject jsonDataBody = new JSONObject(jbData);
                FLogger.d("个性化弹窗-返回数据jbData为:" + jsonDataBody);
                if (jsonDataBody.optJSONObject("condition") != null) {
                  JSONObject condition = jsonDataBody.optJSONObject("condition");
                  if(condition.has("login"))
                    GoodCommentInfo.getInstance().setDisplayAfterLogin(condition.optInt("login",-1));
                  if(condition.has("pay"))
                    GoodCommentInfo.getInstance().setDisplayAfterPay(condition.optInt("pay",-1));
                } 
                // Keys missing from the response leave the earlier GoodCommentInfo values in
                // place.
                if (jsonDataBody.has("limit_count"))
                  GoodCommentInfo.getInstance().setLimitCount(jsonDataBody.optInt("limit_count")); 
                if (jsonDataBody.has("bg_image"))
                  GoodCommentInfo.getInstance().setBgImage(jsonDataBody.optString("bg_image")); 
                if (jsonDataBody.has("url"))
                  GoodCommentInfo.getInstance().setUrl(jsonDataBody.optString("url")); 
                if (jsonDataBody.has("type"))
                  GoodCommentInfo.getInstance().setType(jsonDataBody.optString("type")); 
                if(jsonDataBody.has("gift_code"))
                  GoodCommentInfo.getInstance().setGiftCode(jsonDataBody.optString("gift_code"));
                // The main popup is scheduled before popup_list is read and does not depend on it.
                // A login value of -1, or a missing one, skips it.
                PopPersonal.this.positiveReview(activity,GoodCommentInfo.getInstance().getDisplayAfterLogin());
                
                // 处理 popup_list 数组中的新弹窗
                if (jsonDataBody.has("popup_list")) {
                  JSONArray popupList = jsonDataBody.optJSONArray("popup_list");
                  if (popupList != null) {
                    for (int i = 0; i < popupList.length(); i++) {
                      JSONObject popupItem = popupList.optJSONObject(i);
                      if (popupItem != null) {
                        processPopupItem(activity, popupItem, i);
                      }
                    }
                  }
                }
              }catch (JSONException e) {
                e.printStackTrace();
              } 
            }else {
              Logger.d("个性化弹窗接口-返回code:" + resultInfo.msg);
            } 
          }
        });
  }

  /**
   * A missing condition or login key gives -1, which skips the entry, as does an empty bg_image.
   * login 0 shows it as soon as the image is downloaded.
   */
  private void processPopupItem(final Activity activity, JSONObject popupItem, final int index) {
    String bgImage = popupItem.optString("bg_image", "");
    final String url = popupItem.optString("url", "");
    final String type = popupItem.optString("type", "");
    final String giftCode = popupItem.optString("gift_code", "");
    final int limitCount = popupItem.optInt("limit_count", 0);

    final int loginMinutes;

    if (popupItem.has("condition")) {
      JSONObject condition = popupItem.optJSONObject("condition");
      if (condition != null && condition.has("login")) {
        loginMinutes = condition.optInt("login", -1);
      } else {
        loginMinutes = -1;
      }
    } else {
      loginMinutes = -1;
    }

    if (loginMinutes == -1) {
      LoggerUtil.d("popup_list[" + index + "]-login条件为空，不触发");
      return;
    }
    if (TextUtils.isEmpty(bgImage)) {
      LoggerUtil.d("popup_list[" + index + "]-bg_image为空，不触发");
      return;
    }

    ImageDownloader.getInstance().preload(bgImage, new ImageDownloader.DownloadCallback() {
      public void onSuccess(final Bitmap bitmap) {
        Logger.d("popup_list[" + index + "]-图片下载完毕，准备展示弹窗");
        // The delay counts from the download, not from login. The 60000L factor makes the product
        // long; for example, login 5 gives 300,000 ms.
        handler.postDelayed(new Runnable() {
          public void run() {
            LoggerUtil.d("popup_list[" + index + "]-触发展示");
            goGoodCommentForPopupItem(activity, bitmap, limitCount, index, type, url, giftCode);
          }
        }, loginMinutes * 60000L);
      }

      public void onFail() {
        Logger.e("popup_list[" + index + "]-图片下载失败");
      }
    });
  }

  /**
   * limit_count 0 means no limit and no counting. A negative limit never shows, because the stored
   * count starts at 0.
   */
  private void goGoodCommentForPopupItem(Activity activity, Bitmap bitmap, int limitCount, int index, String type, String url, String giftCode) {
    SharedPreferences sp = activity.getSharedPreferences("now_date", Context.MODE_PRIVATE);
    if (limitCount == 0) {
      LoggerUtil.d("popup_list[" + index + "]-显示次数为无限次");
      GoodCommentView goodCommentView = new GoodCommentView(activity);
      goodCommentView.init(activity, bitmap, type, url, giftCode);
    } else {
      LoggerUtil.d("popup_list[" + index + "]-显示次数有限");
      String userId = AldUserData.getInstance().getUserId();
      if (userId == null || userId.isEmpty()) {
        // Users without an id share one "default" set of counters.
        userId = "default";
      }
      // Keys include the list index, so each list position keeps its own counter, separate from
      // the main popup's.
      String startTimeKey = "display_start_time_" + userId + "_popup_" + index;
      String timesKey = "number_of_times_displayed_" + userId + "_popup_" + index;
      SharedPreferences.Editor e = sp.edit();
      long displayStartTime = sp.getLong(startTimeKey, 0);
      int numberOfTimesDisplayed = sp.getInt(timesKey, 0);
      LoggerUtil.d("popup_list[" + index + "] UserId=" + userId + " displayed times：" + numberOfTimesDisplayed);
      long now = System.currentTimeMillis();
      long displayEndTime = displayStartTime + oneDay;
      // A stored start of 0 means never shown. Example with limit 2: shows at T (count 1) and T+1h
      // (count 2); at T+2h 2 > 2 fails and it is skipped; at T+24h or later the window restarts at
      // now with count 0.
      if (displayStartTime == 0 || now >= displayEndTime) {
        displayStartTime = now;
        numberOfTimesDisplayed = 0;
      }
      if (limitCount > numberOfTimesDisplayed) {
        GoodCommentView goodCommentView = new GoodCommentView(activity);
        goodCommentView.init(activity, bitmap, type, url, giftCode);
        numberOfTimesDisplayed++;
        e.putLong(startTimeKey, displayStartTime);
        e.putInt(timesKey, numberOfTimesDisplayed);
        // Counts are written synchronously and only after a dialog was shown.
        e.commit();
      } else {
        LoggerUtil.d("popup_list[" + index + "]-已达今日展示上限，跳过");
      }
    }
  }

  /**
   * time is the delay in minutes after the image download; -1 means no show. An empty bg_image
   * also schedules nothing.
   */
  public void positiveReview(final Activity activity, int time) {
    if(!isShow) {
      LoggerUtil.d("positiveReview is close.");
      return;
    }
    if (time == -1) {
      return;
    }
    if (!TextUtils.isEmpty(GoodCommentInfo.getInstance().getBgImage())) {
      String bgImage = GoodCommentInfo.getInstance().getBgImage();
      ImageDownloader.getInstance().preload(bgImage, new ImageDownloader.DownloadCallback() {
            public void onSuccess(final Bitmap bitmap) {
              Logger.d("个性化图片下载完毕，准备展示弹窗");
              // The delayed show runs goGoodComment on a new PopPersonal instance. The fields it
              // sets (editor, counters, isShow) belong to that instance, while the lasting count
              // is the one in shared preferences.
              handler.postDelayed(new Runnable() {
                    public void run() {
                      LoggerUtil.d("goodComment-发起好评激活");
                      (new PopPersonal()).goGoodComment(activity, bitmap);
                    }
                  },time * 60000L);
            }
            
            public void onFail() {
              Logger.e("个性化图片下载失败");
            }
          });
    } 
  }
  
  /**
   * Uses keys without an index suffix, separate from the popup_list counters. init(activity,
   * bitmap) takes type, url and gift code from GoodCommentInfo. The 24-hour window works as in
   * goGoodCommentForPopupItem.
   */
  public void goGoodComment(Activity activity, Bitmap bitmap) {
    sharedPreferences = activity.getSharedPreferences("now_date", Context.MODE_PRIVATE);
    if (GoodCommentInfo.getInstance().getLimitCount() == 0) {
      LoggerUtil.d("goodComment-显示次数为无限次");
      this.goodCommentView = new GoodCommentView(activity);
      this.goodCommentView.init(activity, bitmap);
      return;
    }
    LoggerUtil.d("goodComment-显示次数有限");
    String userId = AldUserData.getInstance().getUserId();
    if (userId == null || userId.isEmpty()) {
      userId = "default";
    }
    String startTimeKey = "display_start_time_" + userId;
    String timesKey = "number_of_times_displayed_" + userId;
    this.editor = sharedPreferences.edit();
    this.displayStartTime = sharedPreferences.getLong(startTimeKey, 0L);
    this.numberOfTimesDisplayed = sharedPreferences.getInt(timesKey, 0);
    LoggerUtil.d("UserId=" + userId + " Personalized pop-up displayed times：" + this.numberOfTimesDisplayed);
    long now = System.currentTimeMillis();
    long displayEndTime = this.displayStartTime + this.oneDay;
    if (this.displayStartTime == 0L || now >= displayEndTime) {
      this.displayStartTime = now;
      this.numberOfTimesDisplayed = 0;
    } 
    if (GoodCommentInfo.getInstance().getLimitCount() > this.numberOfTimesDisplayed) {
      this.goodCommentView = new GoodCommentView(activity);
      this.goodCommentView.init(activity, bitmap);
      this.numberOfTimesDisplayed++;
      this.editor.putLong(startTimeKey, this.displayStartTime);
      this.editor.putInt(timesKey, this.numberOfTimesDisplayed);
      this.editor.commit();
    } else {
      // Once the limit is reached, later positiveReview calls on this same instance return early.
      this.isShow = false;
    } 
  }
  
  /**
   * Removes only what this Handler posted, meaning shows scheduled through this instance that are
   * still waiting. A dialog already on screen stays open.
   */
  public void closeGoodComment() {
    this.handler.removeCallbacksAndMessages(null);
  }
}
