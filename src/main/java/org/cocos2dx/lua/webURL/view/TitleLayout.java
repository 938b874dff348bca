/*
 * Builds a title bar as a RelativeLayout with three children: a back icon pinned left, a centered
 * title text, and a close icon pinned right that starts hidden. All sizes are fractions of the
 * width from LayoutUtils.getLayoutWidth on a 600-unit scale, so init sets mLayoutWidth and
 * mTextSize before any create method runs. The back icon by default forwards the tap to the host
 * Activity's onBackPressed, while the close icon finishes the host only when it is a WebActivity.
 * Public setters toggle either icon's visibility, change the title text and color, or replace the
 * back handler.
 */
package org.cocos2dx.lua.webURL.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.cocos2dx.lua.webURL.WebActivity;
import org.cocos2dx.lua.webURL.utils.DrawableUtils;
import org.cocos2dx.lua.webURL.utils.LayoutUtils;

/**
 * 標題欄
 */
public class TitleLayout extends RelativeLayout {

    /**
     * 文字大小
     */
    private int mTextSize;
    private int mLayoutWidth;

    private TextView mTextView;
    private ImageView mBackView;
    private View mCloseView;

    /**
     * Does nothing when the view's context is not an Activity, so a tap is silently ignored in
     * that case.
     */
    private OnClickListener mDefaultBackPressed = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Context context = getContext();
            if (context instanceof Activity) {
                ((Activity)context).onBackPressed();
            }
        }
    };

    public TitleLayout(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mLayoutWidth = LayoutUtils.getLayoutWidth(context);
        // Worked example: width 600 gives 40 px text and a 110 px bar; width 1080 gives 72 px text
        // and a 198 px bar.
        mTextSize = mLayoutWidth * 40 / 600;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mLayoutWidth * 110 / 600);
        mBackView = createBackView(context);
        mBackView.setOnClickListener(mDefaultBackPressed);
        mTextView = createTextView(context);
        mCloseView = createCloseView(context);
        // Positions come from each child's RelativeLayout rules, so add order only decides which
        // child draws on top if they overlap.
        addView(mBackView);
        addView(mTextView);
        addView(mCloseView);
        setLayoutParams(params);

    }

    private View createCloseView(Context context) {
        // The slot is 94/600 wide; 54/600 left padding leaves 40/600 for the icon, and 35/600 top
        // and bottom padding frames it vertically, with FIT_CENTER scaling the drawable into that
        // area.
        LayoutParams params = new LayoutParams(mLayoutWidth * 94 / 600, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_VERTICAL);
        params.addRule(ALIGN_PARENT_RIGHT);

        ImageView closeView = new ImageView(context);
        closeView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        closeView.setAdjustViewBounds(true);
        Drawable closeDrawable = DrawableUtils.getDrawable(context, "yz_ic_web_close");
        closeView.setImageDrawable(closeDrawable);
        closeView.setPadding(mLayoutWidth * 54 / 600, mLayoutWidth * 35 / 600, 0, mLayoutWidth * 35 / 600);
        closeView.setLayoutParams(params);
        // Stays hidden until setEnableClose(true) is called.
        closeView.setVisibility(GONE);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures the constructor's context; any host other than a WebActivity ignores
                // the tap.
                if (context instanceof WebActivity) {
                    ((WebActivity) context).finish();
                }
            }
        });
        return closeView;
    }

    private TextView createTextView(Context context) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);

        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        // Orange is only the default; ExitLayout replaces it through setTextColor.
        textView.setTextColor(0xFFFF6815);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        textView.setLayoutParams(params);
        return textView;
    }

    private ImageView createBackView(Context context) {
        LayoutParams params = new LayoutParams(mLayoutWidth * 94 / 600, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_VERTICAL);
        params.addRule(ALIGN_PARENT_LEFT);

        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);
        Drawable backDrawable = DrawableUtils.getDrawable(context, "yz_ic_title_back");
        imageView.setImageDrawable(backDrawable);
        // Mirror of the close icon's padding: the 54/600 goes on the right so the icon sits
        // against the left edge.
        imageView.setPadding(0, mLayoutWidth * 35 / 600, mLayoutWidth * 54 / 600, mLayoutWidth * 35 / 600);
        imageView.setLayoutParams(params);
        return imageView;
    }

    public void setEnableClose(boolean enable) {
        mCloseView.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    public void setTextColor(int color) {
        mTextView.setTextColor(color);
    }

    public void setEnableBack(boolean enable) {
        mBackView.setVisibility(enable ? VISIBLE : GONE);
    }

    /**
     * Replaces mDefaultBackPressed, so the host's onBackPressed is no longer called unless the new
     * listener calls it.
     */
    public void setOnBackPressed(OnClickListener listener) {
        mBackView.setOnClickListener(listener);
    }


}
