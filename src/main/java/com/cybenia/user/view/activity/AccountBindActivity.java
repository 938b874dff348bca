/*
 * Hosts the account-binding fragments in one container. onCreate adds the main fragment once,
 * rePlaceFragment swaps in sub-pages on the back stack, and onActivityResult hands results to
 * whichever fragment is showing.
 */
package com.cybenia.user.view.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.cybenia.common.util.Utils;
import com.cybenia.user.view.fragment.AccountBindMainFragment;

/**
 * 绑定账号：承载 AccountBindMainFragment；intent 的 automatic_popup 传给它（自动弹出时 3 秒后关闭）
 */
public class AccountBindActivity extends Activity {
    private int mContainerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Utils.ResUtil.getResId(this, "layout", "ald_account_bind_activity"));
        mContainerId = Utils.ResUtil.getResId(this, "id", "ald_bind_container");
        // Runs only on first creation; after recreation the fragment manager restores the existing
        // fragment, and replacing it would discard its restored state.
        if (savedInstanceState == null) {
            AccountBindMainFragment fragment = AccountBindMainFragment.newInstance();
            // Relies on newInstance having set an arguments Bundle; the flag defaults to false
            // when the intent lacks it.
            fragment.getArguments().putBoolean("automatic_popup", getIntent().getBooleanExtra("automatic_popup", false));
            getFragmentManager().beginTransaction().replace(mContainerId, fragment).commit();
        }
    }

    /** Shows the fragment in place of the current one; back returns to the current one. */
    public void rePlaceFragment(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(mContainerId, fragment).addToBackStack(null).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 第三方登录的结果交给当前界面
        Fragment fragment = getFragmentManager().findFragmentById(mContainerId);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
