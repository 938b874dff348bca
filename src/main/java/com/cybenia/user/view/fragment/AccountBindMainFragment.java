/*
 * Shows the account-binding screen inside AccountBindActivity, lets the user link email or a
 * third-party login, and marks modes that are already bound. initView finds the views, hands the
 * layout to the SDK's third-party module and requests the current bindings. When a third-party
 * sign-in succeeds, thirdLoginBind extracts its credentials and bindThirdAccount sends them to the
 * server, after which getBindsInfo refreshes the labels. Each bindings response also calls
 * countDownTimer, which closes the activity after three seconds only when the screen was an
 * automatic popup. Other buttons open the email-binding fragment, the security screen or the game
 * box link, or simply close.
 */
package com.cybenia.user.view.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cybenia.api.ApiCallBack;
import com.cybenia.api.ApiClient;
import com.cybenia.common.model.InitResultInfo;
import com.cybenia.common.model.ResultInfo;
import com.cybenia.common.util.AnalysisUtils;
import com.cybenia.common.util.Utils;
import com.cybenia.common.util.futils.FLogger;
import com.cybenia.common.util.ui.DialogHelper;
import com.cybenia.user.AldUserInitData;
import com.cybenia.user.AldUserSDK;
import com.cybenia.user.distribute.IResultInfoCallBack;
import com.cybenia.user.distribute.IThird;
import com.cybenia.user.view.activity.AccountBindActivity;
import com.cybenia.user.view.activity.AccountSecurityActivity;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountBindMainFragment extends Fragment {
	/**
	 * Host activity, set in onAttach; the handlers use it for navigation and toasts.
	 */
	AccountBindActivity mContext;
	private TextView emailTxt, facebookTxt, googleTxt;
	private LinearLayout emailBt, guestBt, securityBt, gameBoxBt;
	private LinearLayout googleLoginBtn, facebookLoginBtn;
	private TextView privacyPolicyTxt;
	private String gameBoxUrl;

	private TextView countdownTv;
	/**
	 * True when the screen was opened automatically; this turns on the auto-close countdown.
	 */
	boolean isPopup = false;
	private CheckBox checkbox;
	private CountDownTimer countDownTimer;

	/**
	 * Third-party SDK captured in initView, so activity results can be forwarded to it.
	 */
	protected IThird mCurrentThirdSDK;


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast requires the host to be an AccountBindActivity; any other host throws
		// ClassCastException here.
		this.mContext = (AccountBindActivity) getActivity();
	}

	public static AccountBindMainFragment newInstance() {
		// The arguments bundle is empty, so getArguments in onCreate is non-null and
		// automatic_popup reads false unless a caller adds it.
		AccountBindMainFragment fragment = new AccountBindMainFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		isPopup = bundle.getBoolean("automatic_popup");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated with no parent. initView must run before onclick because the
		// listeners need the buttons it finds.
		View view = inflater.inflate(
				Utils.ResUtil.getResId(mContext, "layout", "ald_bind_account"), null, false);
		initView(view, mContext);
		onclick(mContext);
		return view;
	}

	private void initView(View view, Context context) {
		googleTxt = view.findViewById(Utils.ResUtil.getResId(context, "id", "ald_user_google_bind_txt"));
		emailTxt = view.findViewById(Utils.ResUtil.getResId(context, "id", "ald_user_email_bind_txt"));
		facebookTxt = view.findViewById(Utils.ResUtil.getResId(context, "id", "ald_user_facebook_bind_txt"));
		emailBt = view.findViewById(Utils.ResUtil.getResId(context, "id", "ald_user_email_bind"));
		securityBt = view.findViewById(Utils.ResUtil.getResId(context, "id", "ald_account_security"));
		guestBt = view.findViewById(Utils.ResUtil.getResId(context, "id", "ald_user_bind_guest_mode"));
		gameBoxBt = view.findViewById(Utils.ResUtil.getResId(context, "id", "ald_bind_more_games"));
		countdownTv = view.findViewById(Utils.ResUtil.getResId(context, "id", "ald_bind_countdown"));
		countdownTv.setVisibility(View.GONE);


		// The game box entry stays visible only when the init config's game_box flag is non-zero.
		if (InitResultInfo.getInstance().game_box == 0) {
			gameBoxBt.setVisibility(View.GONE);
		}
		gameBoxUrl = InitResultInfo.getInstance().game_box_url;
		// Without a session the host finishes and the third-party and bindings setup is skipped.
		// The email, guest, security and game-box buttons are already found by then, so onclick
		// can still attach its listeners.
		if (null == AldUserInitData.getInstance().mSession) {
			((Activity) context).finish();
			return;
		}
		googleLoginBtn = view.findViewById(
				Utils.ResUtil.getResId(context, "id", "ald_login_account_fast_google"));
		facebookLoginBtn = view.findViewById(
				Utils.ResUtil.getResId(context, "id", "ald_user_facebook_bind"));


		mCurrentThirdSDK = AldUserSDK.getInstance().mThird;

		// Third-party sign-in results go to thirdLoginBind; a failed sign-in, with a non-zero
		// code, shows its message as a toast.
		AldUserSDK.getInstance().mThird.initThirdView(mContext, view, new IResultInfoCallBack() {
			@Override
			public void onResult(ResultInfo ret) {
				if (!thirdLoginBind(ret)) {
					Toast.makeText(mContext, ret.msg, Toast.LENGTH_LONG).show();
				}
			}
		}, true, 3);

		AnalysisUtils.getInstance().sendPageEvent(context, "5. 绑定账号");
		getBindsInfo(mContext, String.valueOf(AldUserInitData.getInstance().mSession.sessionId));
	}

	private void countDownTimer() {

		if (!isPopup) {
			countdownTv.setVisibility(View.GONE);
			return;
		} else {
			countdownTv.setVisibility(View.VISIBLE);
		}
		// Runs for three seconds with one tick per second. The label uses whole seconds from
		// integer division, so 2999 ms shows 2s.
		countDownTimer = new CountDownTimer(3000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {

				if (countdownTv != null) {
					countdownTv.setClickable(false);
					String s = millisUntilFinished / 1000 + "s";
					countdownTv.setText(s);
				}
			}

			@Override
			public void onFinish() {

				// Auto-close logs the same continue-game event as the guest button before
				// finishing the host.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				AnalysisUtils.getInstance().sendClickEvent(mContext, "5. 绑定账号", "5.4 继续游戏");
				mContext.finish();

			}
		}.start();
	}


	/**
	 * Returns true for any zero code, even if parsing fails, so the caller shows a toast only for
	 * a failed sign-in. mode must hold integer text for Integer.parseInt.
	 */
	final boolean thirdLoginBind(ResultInfo ret) {
		if (ret.code == 0) {
			try {
				JSONObject json = new JSONObject(ret.data);
				String mode = json.optString("mode");
				String open_id = json.optString("open_id");
				String token = json.optString("token");

				FLogger.d("登录mode:" + mode + "personId:" + open_id);

				bindThirdAccount(Integer.parseInt(mode), open_id, token);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return true;
		} else {
			return false;
		}
	}


	private void onclick(Activity context) {
		// 绑定邮箱
		emailBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AnalysisUtils.getInstance().sendPageEvent(context, "6. 绑定邮箱");
				AnalysisUtils.getInstance().sendClickEvent(context, "5. 绑定账号", "5.1 绑定邮箱");
				mContext.rePlaceFragment(EmailBindFragment.newInstance());
			}
		});

		// 继续游戏
		guestBt.setOnClickListener(view -> mContext.finish());
		// A View keeps only one click listener, so this one replaces the lambda set just above: a
		// guest tap logs the event and then finishes.
		guestBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalysisUtils.getInstance().sendClickEvent(context, "5. 绑定账号", "5.4 继续游戏");
				mContext.finish();
			}
		});

		// Opens the security center and finishes the host, so pressing back from there does not
		// return to this screen.
		securityBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalysisUtils.getInstance().sendClickEvent(context, "5. 绑定账号", "5.3 安全中心");
				Intent intent = new Intent(mContext, AccountSecurityActivity.class);
				mContext.startActivity(intent);
				mContext.finish();
			}
		});

		gameBoxBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalysisUtils.getInstance().sendClickEvent(context, "5. 绑定账号", "5.5 游戏盒子");
				// Both branches launch the same view intent for the game box URL.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(gameBoxUrl));
				if (intent.resolveActivity(mContext.getPackageManager()) != null) {
					mContext.startActivity(intent);
				} else {
					intent.setPackage(null);
					mContext.startActivity(intent);
				}
			}
		});
	}


	private void bindThirdAccount(int mode, String open_id, String token) {
		// A non-cancelable progress dialog covers the request and is dismissed before the response
		// is parsed.
		Dialog dialog = DialogHelper.showProgress(mContext, "", false);
		ApiClient.getInstance().bindAccount(String.valueOf(AldUserInitData.getInstance().mSession.sessionId), mode, open_id, token,
				new ApiCallBack() {
					@Override
					public void onFinish(String responseInfo) {
						dialog.dismiss();
						try {
							JSONObject jsonObject = new JSONObject(responseInfo);
							int resultCode = jsonObject.optInt("code");
							// The server message is shown whatever the code. Only a zero code
							// triggers a bindings refresh, so the newly bound entry gets marked.
							mContext.runOnUiThread(() ->
									Utils.ToastUtil.show(mContext, jsonObject.optString("msg")));
							if (resultCode == 0) {
								getBindsInfo(mContext, String.valueOf(AldUserInitData.getInstance().mSession.sessionId));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void getBindsInfo(Activity context, String sessionId) {
		Dialog dialog = DialogHelper.showProgress(context, "", false);
		ApiClient.getInstance().bindsInfo(sessionId, new ApiCallBack() {
			@Override
			public void onFinish(String responseInfo) {
				dialog.dismiss();
				// The countdown is started after every bindings response, whether it succeeded or
				// not, and does nothing unless isPopup is set.
				countDownTimer();
				try {
					JSONObject jsonObject = new JSONObject(responseInfo);
					int resultCode = jsonObject.optInt("code");
					if (resultCode != 0) {
						context.runOnUiThread(() -> Utils.ToastUtil.show(context, jsonObject.optString("msg")));
						return;
					}
					// The bindings are in the decrypted payload, not in the outer response that
					// carries code and msg.
					JSONObject obj = new JSONObject(ApiClient.getInstance().decryptResponseResult(responseInfo));
					// Flattens the array into strings: ["2","3"] joins to "2","3", loses its
					// quotes to become 2,3, and splits into 2 and 3. String and numeric arrays
					// therefore match the same way.
					List<String> bindArr = Arrays.asList(obj.getJSONArray("bind_arr").join(",").replace("\"", "").split(","));
					// The bound modes (2 email, 3 Google, 4 Facebook) are matched whole; each bound
					// one's entry is disabled and suffixed.
					if (bindArr.contains(String.valueOf(3)) || bindArr.contains(String.valueOf(4)) || bindArr.contains(String.valueOf(2))) {

						// Each entry is changed only if its button and label were found in the
						// layout.
						if (googleLoginBtn != null) {
							if (googleTxt != null && bindArr.contains(String.valueOf(3))) {
								googleLoginBtn.setEnabled(false);
								googleTxt.setText(googleTxt.getText() + "（" + (context.getString(Utils.ResUtil.getResId(context, "string", "lp_bind"))) + "）");
							}
						}
						if (facebookLoginBtn != null) {
							if (facebookTxt != null && bindArr.contains(String.valueOf(4))) {
								facebookLoginBtn.setEnabled(false);
								facebookTxt.setText(facebookTxt.getText() + "（" + (context.getString(Utils.ResUtil.getResId(context, "string", "lp_bind"))) + "）");
							}
						}
						if (emailBt != null) {
							if (emailTxt != null && bindArr.contains(String.valueOf(2))) {
								emailBt.setEnabled(false);
								emailTxt.setText(emailTxt.getText() + "（" + (context.getString(Utils.ResUtil.getResId(context, "string", "lp_bind"))) + "）");
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Forwards activity results to the third-party SDK captured in initView; nothing happens
		// if initView returned before capturing it.
		if (mCurrentThirdSDK != null) {
			mCurrentThirdSDK.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops a pending onFinish from finishing the host after this fragment is
		// destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}
}
