/*
 * Asks for one piece of text and returns it as an activity result. open passes a prompt and an
 * InputType as extras; onCreate reads them, and afterViews applies them to the views. The done
 * button in the title bar checks the text and finishes with it under RESULT_KEY. A clear button is
 * shown only while the box holds text.
 */
package com.belvizo.doodlechat.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import chat.utils.Utils;

import com.belvizo.avatar.R;
import com.belvizo.doodlechat.ChatBaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

/**
 * Input type 描述 InputType.TYPE_CLASS_TEXT 普通文本键盘 InputType.TYPE_CLASS_NUMBER
 * 数字键盘 InputType.TYPE_CLASS_PHONE 拨号键盘 InputType.TYPE_TEXT_VARIATION_PASSWORD
 * 密码输入框 InputType.TYPE_TEXT_FLAG_CAP_SENTENCES 每句话的首字母大写
 * InputType.TYPE_TEXT_FLAG_CAP_WORDS 每个单词的首字母大写
 */

@EActivity(R.layout.activity_input)
@WindowFeature({ Window.FEATURE_NO_TITLE })
public class TextInputActivity extends ChatBaseActivity {
	@ViewById(R.id.title_detail)
	ImageView titleDetail;
	@ViewById(R.id.title_text)
	TextView title;
	@ViewById(R.id.edit_box)
	EditText editText;
	@ViewById(R.id.clear_text)
	View closeClear;
	@ViewById(R.id.input_tip)
	TextView inputTip;

	private String inputTipStr;
	private int inputType;
	// Extra keys shared by open, onCreate and the result intent.
	public static final String INPUT_TYPE = "INPUT_TYPE";
	public static final String INPUT_TIP = "INPUT_TIP";
	public static final String RESULT_KEY = "RESULT_KEY";

	// Every open variant starts for a result, so the caller gets the text back in onActivityResult
	// with its request code.
	public static void open(Activity context, String tip, int inputType,
			int requestCode) {
		open(context, tip, null, inputType, requestCode);
	}

	public static void open(Activity context, String tip, String reg,
			int inputType, int requestCode) {
		TextInputActivity_.intent(context).extra(INPUT_TIP, tip)
				.extra(INPUT_TYPE, inputType).startForResult(requestCode);
	}

	public static void open(Fragment frag, String tip, int inputType,
			int requestCode) {
		TextInputActivity_.intent(frag).extra(INPUT_TIP, tip)
				.extra(INPUT_TYPE, inputType).startForResult(requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored here and applied in afterViews, because the injected views are not yet available
		// in onCreate.
		inputTipStr = getIntent().getExtras().getString(INPUT_TIP);
		inputType = getIntent().getExtras().getInt(INPUT_TYPE);
	}

	@AfterViews
	public void afterViews() {
		titleDetail.setImageResource(R.drawable.input_done);
		inputTip.setText(inputTipStr);
		editText.setInputType(inputType);
		// The title is fixed text whatever prompt was passed.
		title.setText("NAME");

		editText.addTextChangedListener(new TextWatcher() {
			// 监听editText文本输入状态
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
			}

			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
			}

			public void afterTextChanged(Editable s) {
				boolean strIsNullOrEmpty = Utils.strIsNullOrEmpty(s.toString());
				// Visibility changes only when it differs: typing a first character shows the
				// clear button, and deleting the last character hides it again.
				if (strIsNullOrEmpty && closeClear.getVisibility() != View.GONE) {
					closeClear.setVisibility(View.GONE);
				}
				if (!strIsNullOrEmpty
						&& closeClear.getVisibility() != View.VISIBLE) {
					closeClear.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Click(R.id.clear_text)
	public void clearText() {
		editText.setText("");
	}

	// Rejects empty text and, for the email input type, text that Utils.isEmail refuses; otherwise
	// it returns the text with RESULT_OK. The email check runs only when inputType equals that
	// constant exactly, so a value combined with other flags skips it.
	@Click(R.id.title_detail)
	public void title() {
		String str = editText.getText().toString();
		if (Utils.strIsNullOrEmpty(str)) {
			showToast("editBox is empty!");
		} else if (inputType == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
				&& !Utils.isEmail(str)) {
			showToast(str + " is not a email address.");
		} else {
			// The launching intent is reused as the result, so it also carries INPUT_TIP and
			// INPUT_TYPE back to the caller.
			Intent intent = getIntent();
			intent.putExtra(RESULT_KEY, str);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
