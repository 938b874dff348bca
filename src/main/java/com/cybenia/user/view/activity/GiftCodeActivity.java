/*
 * Gift-code screen. It reads the code once from the GoodCommentInfo singleton when created and
 * shows it. The copy button puts the code on the clipboard and shows a toast, and the close button
 * finishes the activity.
 */
package com.cybenia.user.view.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cybenia.common.module.personal_popup.GoodCommentInfo;
import com.cybenia.common.util.Utils;

/**
 * Shows the popup's gift code (GoodCommentInfo) with a copy button and a close button.
 */
public class GiftCodeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Utils.ResUtil.getResId(this, "layout", "ald_gift_code"));
		// Read once at creation and held in a final local, so the copy listener copies the same
		// value that is shown even if the singleton changes later.
		final String giftCode = GoodCommentInfo.getInstance().getGiftCode();
		TextView codeText = findViewById(Utils.ResUtil.getResId(this, "id", "ald_gift_code_text"));
		codeText.setText(giftCode);

		findViewById(Utils.ResUtil.getResId(this, "id", "ald_gift_code_copy")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// The "gift_code" label is only the clip's description; the clipboard text is the
				// code itself.
				clipboard.setPrimaryClip(ClipData.newPlainText("gift_code", giftCode));
				Utils.ToastUtil.show(GiftCodeActivity.this,
						getString(Utils.ResUtil.getResId(GiftCodeActivity.this, "string", "ald_gift_code_copied")));
			}
		});
		findViewById(Utils.ResUtil.getResId(this, "id", "ald_gift_code_close")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
