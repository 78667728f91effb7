/*
 * The last step of password reset. It takes the phone number and verification code passed in the
 * Intent extras, checks the new password locally, and posts it together with them. On success it
 * saves a timestamp 24 hours ahead, clears the saved username and password, stores the returned
 * User in myApp, and closes. The eye icon switches the field between masked and plain text.
 */
package com.bm.xiaoyuan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.app.ConstantKeys;
import com.bm.xiaoyuan.base.BaseFragmentActivity;
import com.bm.xiaoyuan.bean.User;
import com.bm.xiaoyuan.util.SharePreferenceUtil;
import com.bm.xiaoyuan.util.ToastUtil;
import com.bm.xiaoyuan.util.Util;

import java.util.LinkedHashMap;
import java.util.Map;

public class SetNewPasswordActivity extends BaseFragmentActivity implements OnClickListener {
	private EditText et_password;
	private ImageView iv_password;
	/**
	 * true means the password is masked, which matches the masking applied in onCreate.
	 */
	private boolean mPasswordHide = true;
	private String checkCode;
	private String phoneNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView(R.layout.activity_set_new_password);
		setTitleName("设置新密码");

		et_password = (EditText) findViewById(R.id.et_Password);
		iv_password = (ImageView) findViewById(R.id.iv_password);
		Button btn_login = (Button) findViewById(R.id.btn_login);
		// The caller must pass extras; a null bundle here would throw.
		Bundle bundle = getIntent().getExtras();
		phoneNumber = bundle.getString("phoneNumber");
		checkCode = bundle.getString("checkCode");

		btn_login.setOnClickListener(this);
		iv_password.setOnClickListener(this);
		iv_password.setImageResource(R.drawable.password_unshow);
		et_password.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			// Trimmed, so input made only of spaces counts as empty.
			String new_password = et_password.getText().toString().trim();
			if (TextUtils.isEmpty(new_password)) {
				ToastUtil.showLong(this, "请输入密码");
				return;
			}
			// The request is sent only when Util.isPassWord accepts the new password.
			if (!Util.isPassWord(new_password)) {
				ToastUtil.showLong(this, "密码必须是8-16位字母+数字");
				return;
			}
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("mobile", phoneNumber);
			// The phone number is sent as both the mobile and the username.
			params.put("username", phoneNumber);
			params.put("pwd", new_password);
			params.put("valcode", checkCode);
			httpRequest.postMap("https://api.campusapp.example/app/user/forgetpwd.json", this, params,
					ConstantKeys.FORGET_PASSWORD, true);
			break;

		case R.id.iv_password:
			if (mPasswordHide) {
				iv_password.setImageResource(R.drawable.password_show);
				// HideReturnsTransformationMethod shows the characters as plain text.
				et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				iv_password.setImageResource(R.drawable.password_unshow);
				et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			// Flipped after the view change, so each tap alternates between the two states.
			mPasswordHide = !mPasswordHide;
			break;
		}
	}

	@Override
	public void done(String message, int requestCode, String response) {
		switch (requestCode) {
		case ConstantKeys.FORGET_PASSWORD:
			// 24 * 60 * 60 * 1000 = 86,400,000 ms, which still fits in an int, so the stored value
			// is the current time plus 24 hours, as a long.
			SharePreferenceUtil.put(this, "login_count_down",
					System.currentTimeMillis() + 24 * 60 * 60 * 1000);
			// Clearing the stored username and password means the old credentials are not reused
			// after the reset.
			SharePreferenceUtil.put(this, "username", "");
			SharePreferenceUtil.put(this, "password", "");
			// The response body is parsed directly as a User and set as the current user.
			User user = gson.fromJson(response, User.class);
			myApp.setUser(user);
			ToastUtil.showLong(this, "修改成功!");
			finish();
			break;
		}
	}

}
