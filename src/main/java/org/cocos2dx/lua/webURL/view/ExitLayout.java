/*
 * Builds a logout confirmation panel: a scrollable container holding one fixed-width, white,
 * rounded-corner vertical column with a title bar (back icon hidden) above a centered prompt line.
 * Every size is derived from the width returned by LayoutUtils.getLayoutWidth, so that width is
 * read in init before any child view is created. setTitle and setTip replace the two texts after
 * construction, and the two logout listener setters store their callbacks in fields.
 */
package org.cocos2dx.lua.webURL.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvano.android.framework.util.LogUtils;

import org.cocos2dx.lua.webURL.utils.LayoutUtils;
import org.cocos2dx.lua.webURL.utils.RoundCorner;

/**
 * 顯示登出提示
 */
public class ExitLayout extends ScrollView  {
    private int mLayoutWidth;
    private TitleLayout mTitleLayout;
    private TextView mTipText;
    private onLogoutCancelListener mCancelListener;
    private onLogoutDefineListener mDefineListener;

    public ExitLayout(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Must run before createLinearLayout, because the title bar's text color and the prompt's
        // font size and padding all use mLayoutWidth.
        mLayoutWidth = LayoutUtils.getLayoutWidth(context);
        addView(createLinearLayout(context));

    }

    private View createLinearLayout(Context context){
        mTitleLayout = new TitleLayout(context);
        mTitleLayout.setEnableBack(false);
        mTitleLayout.setText("註銷");
        mTitleLayout.setTextColor(Color.BLACK);

        mTipText = createTextView(context);
        mTipText.setText("您確定要註銷嗎？");

        LinearLayout parentView = createParentLayout(context);
        // Add order sets the vertical order in the column: title bar on top, prompt below it.
        parentView.addView(mTitleLayout);
        parentView.addView(mTipText);

        
        return  parentView;
    }

    private TextView createTextView(Context context){
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(0xFF1B1B1B);
        // Font size is 30/600 of the layout width, multiplied before dividing so integer division
        // does not truncate early; a width of 720 gives 720 * 30 / 600 = 36 px.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLayoutWidth * 30 / 600);
        textView.setLayoutParams(params);
        // The same 30/600 value as bottom padding keeps the prompt off the panel's rounded bottom
        // edge.
        textView.setPadding(0, 0, 0, mLayoutWidth * 30 / 600);
        return textView;
    }

    private LinearLayout createParentLayout(Context context) {
        LinearLayout parentView = new LinearLayout(context);
        RoundCorner round = new RoundCorner(context, Color.WHITE);
        parentView.setBackgroundDrawable(round);
        parentView.setOrientation(LinearLayout.VERTICAL);

        // ScrollView is a FrameLayout, so FrameLayout params apply; the column is exactly
        // mLayoutWidth wide and CENTER gravity centers it when the ScrollView is wider.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mLayoutWidth, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        parentView.setLayoutParams(params);
        return parentView;
    }

    public void setTitle(String title) {
        mTitleLayout.setText(title);
    }

    public void setTip(String tip) {
        mTipText.setText(tip);
    }

    public void setOnLeftButtonClickListener(OnClickListener listener) {
        LogUtils.e("listener");
    }

    public void setOnRightButtonClickListener(OnClickListener listener) {
    }

    public void setButtonText(String leftText, String rightText) {

    }
    
    /**
     * A concrete class with an empty onClick, so a caller subclasses it and overrides onClick to
     * react.
     */
    public static class onLogoutCancelListener {
        public void onClick () { }
    }

    public static class onLogoutDefineListener {
        public void onClick () { }
    }

    public void setLogoutCancelListener(onLogoutCancelListener logoutCancelListener) {
        mCancelListener =logoutCancelListener;
    }

    public void setLogoutDefineListener(onLogoutDefineListener defineListener) {
         mDefineListener = defineListener;
    }
    
}
