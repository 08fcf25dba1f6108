/*
 * Collects a new password and returns it as the RESULT_KEY extra with RESULT_OK. open passes the
 * current and default passwords as extras; when they match, the old field is filled and locked so
 * the user only types the new one. Each eye button flips its field between two input types and
 * sets the typeface again. The done button checks the new password's length and characters, then
 * compares the old field with the stored password before finishing.
 */
package com.belvizo.doodlechat.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import chat.data.User;
import chat.utils.Utils;

import com.belvizo.avatar.R;
import com.belvizo.doodlechat.ChatBaseActivity;

import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

@EActivity(R.layout.activity_password_input)
@WindowFeature({ Window.FEATURE_NO_TITLE })
public class PasswordInputActivity extends ChatBaseActivity {
	// Extra key of the returned new password.
	public static final String RESULT_KEY = "RESULT_KEY";

	public static final String DEF_PASSWORD = "DEF_PASSWORD";
	public static final String OLD_PASSWORD = "OLD_PASSWORD";

	@ViewById(R.id.title_detail)
	ImageView titleDetail;

	@ViewById(R.id.title_text)
	TextView title;

	@ViewById(R.id.old_password_group)
	ViewGroup oldPasswordGroup;
	@ViewById(R.id.old_password)
	EditText oldPassword;
	@ViewById(R.id.old_password_eye)
	ImageView oldPasswordEye;

	@ViewById(R.id.new_password)
	EditText newPassword;
	@ViewById(R.id.new_password_eye)
	ImageView newPasswordEye;

	private String oldPasswordStr;//原密码，，用户屏幕输入文本框中的密码输入对不对
	private String defPassword;//默认密码，当用户在未输入密码的时候
	
	// With matches() the whole string must be word characters, letters, digits and underscore, so
	// "abc_123" passes and "abc-123" fails.
	private Pattern passwordPattern = Pattern.compile("\\w+");

	public static void open(Activity context, String oldPassword, String defPassword, int reqCode) {
		PasswordInputActivity_.intent(context).extra(OLD_PASSWORD, oldPassword).extra(DEF_PASSWORD, defPassword).startForResult(reqCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both extras are set by open, so the activity expects to be started through it.
		oldPasswordStr = this.getIntent().getExtras().getString(OLD_PASSWORD);
		defPassword = getIntent().getExtras().getString(DEF_PASSWORD);
	}

	@AfterViews
	public void afterViews() {
		titleDetail.setImageResource(R.drawable.input_done);
		title.setText("PASSWORD");
		if (User.passwordIsMatched(defPassword, oldPasswordStr)) {
			// still the default password: prefill and lock the old password field
			findViewById(R.id.old_password_eye).setClickable(false);
			oldPassword.setText(oldPasswordStr);
			oldPassword.setEnabled(false);
			newPassword.requestFocus();
		} else {
			oldPassword.requestFocus();
		}
		// Typefaces are set explicitly here, and again after every input-type change in the eye
		// handlers.
		newPassword.setTypeface(android.graphics.Typeface.DEFAULT);
		oldPassword.setTypeface(android.graphics.Typeface.DEFAULT);
	}

	@Click(R.id.old_password_eye)
	public void old_password_eye_click() {
		// Any input type other than 0x90 switches the field to 0x90, so the first tap on a field
		// starting in another type sets 0x90, and the next tap sets 0x81.
		if (oldPassword.getInputType() == 0x00000090) {
			oldPassword.setInputType(0x00000081);
			oldPasswordEye.setImageResource(R.drawable.eye_close);
		} else {
			oldPassword.setInputType(0x00000090);
			oldPasswordEye.setImageResource(R.drawable.eye_open);
		}
		// The typeface is set again after each toggle so the field keeps the default font.
		oldPassword.setTypeface(Typeface.DEFAULT);
	}

	@Click(R.id.new_password_eye)
	public void new_password_eye_click() {
		if (newPassword.getInputType() == 0x00000090) {
			newPassword.setInputType(0x00000081);
			newPasswordEye.setImageResource(R.drawable.eye_close);
		} else {
			newPassword.setInputType(0x00000090);
			newPasswordEye.setImageResource(R.drawable.eye_open);
		}
		newPassword.setTypeface(Typeface.DEFAULT);
	}

	@Click(R.id.title_detail)
	public void title() {

		// Checks run in order: empty, then fewer than 6 characters, then the pattern, so "abc"
		// gets the length message even though its characters are allowed.
		String passwordStr = newPassword.getText().toString();
		if(Utils.strIsNullOrEmpty(passwordStr)){
			showCustomeToast("password can not be empty!");
			return ;
		}else if (passwordStr.length()<6) {
			showCustomeToast("At least 6 characters");
			return;
		}else if (!passwordPattern.matcher(passwordStr).matches()) {
			showCustomeToast("Only number, letter are allowed.");
			return;
		}

		String typedOldPassword = oldPassword.getText().toString();
		String typedNewPassword = newPassword.getText().toString();
		// The typed old password must equal the one passed in; when the field was prefilled and
		// locked this holds automatically.
		if (!Utils.strEqual(oldPasswordStr, typedOldPassword)) {
			showCustomeToast("oldPassword is error.");
		} else if (!Utils.strEqual(typedNewPassword, passwordStr)) {
			showCustomeToast("repeat password is not the same");
		} else {
			// The launching intent is reused to carry the new password back under RESULT_KEY.
			Intent intent = this.getIntent();
			intent.putExtra(RESULT_KEY, passwordStr);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
