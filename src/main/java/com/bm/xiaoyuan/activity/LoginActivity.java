/*
 * Login form that validates a phone number and password and posts them with the device ID. On
 * success it stores a 60-day session expiry and the credentials in preferences, puts the user on
 * the application object, and routes to the home screen or to profile completion. onClick also
 * opens registration from the title bar's right text, and the forgot-password screen. Server
 * errors appear in tv_error, the same view the local checks use.
 */
package com.bm.xiaoyuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.app.ConstantKeys;
import com.bm.xiaoyuan.base.BaseFragmentActivity;
import com.bm.xiaoyuan.bean.User;
import com.bm.xiaoyuan.util.SharePreferenceUtil;
import com.bm.xiaoyuan.util.Util;

import java.util.LinkedHashMap;
import java.util.Map;

public class LoginActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private EditText et_phone_number;
	private EditText et_Password;
	private TextView tv_error;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView(R.layout.activity_login);
		setTitleName("登录");
		TextView tv_right = findTextViewById(R.id.tv_right);
		tv_error = findTextViewById(R.id.tv_error);// 错误提示
		et_phone_number = (EditText) findViewById(R.id.et_phone_number);
		et_Password = (EditText) findViewById(R.id.et_Password);

		tv_right.setText("注册");
		tv_right.setVisibility(View.VISIBLE);
		Button btn_login = (Button) findViewById(R.id.btn_login);
		TextView tv_forget_password = (TextView) findViewById(R.id.tv_forget_password);
		btn_login.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		tv_forget_password.setOnClickListener(this);
		// The left title-bar button is hidden, so this screen offers no back button in the title
		// bar.
		findImageButtonById(R.id.ib_left).setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		String phoneNumber;
		String password;
		Map<String, String> map;
		switch (v.getId()) {
		case R.id.tv_right:
			openActivity(RegisterActivity.class);
			break;
		case R.id.btn_login:
			phoneNumber = et_phone_number.getText().toString().trim();
			password = et_Password.getText().toString().trim();
			// Checks run in order and stop at the first failure, so only one message shows; the
			// phone number must be non-empty and pass Util.isMobileNO.
			if (TextUtils.isEmpty(phoneNumber) || !Util.isMobileNO(phoneNumber)) {
				tv_error.setVisibility(View.VISIBLE);
				tv_error.setText("请正确填写手机号码");
				return;
			}
			if (TextUtils.isEmpty(password)) {
				tv_error.setVisibility(View.VISIBLE);
				tv_error.setText("请输入密码");
				return;
			}
			// Util.isPassWord decides the format; the message shown states an 8-16
			// letters-plus-digits rule, which that method has to match.
			if (!Util.isPassWord(password)) {
				tv_error.setVisibility(View.VISIBLE);
				tv_error.setText("密码必须是8-16位字母+数字");
				return;
			}
			map = new LinkedHashMap<String, String>();
			map.put("userName", phoneNumber);
			map.put("password", password);
			map.put("deviceNum", Util.getDeviceID(LoginActivity.this));
			map.put("deviceType", "1");
			// Same parameters and tag as the launch screen's auto-login, so both follow the same
			// handling in done.
			httpRequest.postMap(
					"https://server.shopapp.example/app/user/login.json", this, map,
					ConstantKeys.LOGIN, true);
			break;
		case R.id.tv_forget_password:
			 openActivity(ForgetPasswordActivity.class);
			break;
		}
	}

	@Override
	public void done(String message, int tag, String result) {
		switch (tag) {
		// 登录
		case ConstantKeys.LOGIN:
			// The stored credentials are read again from the fields and later used by the launch
			// screen for auto-login; the expiry is 60 days from now.
			User user = gson.fromJson(result, User.class);
			// 设置过期时间，从登录成功的时间开始计算
			SharePreferenceUtil.put(LoginActivity.this, "login_count_down",
					System.currentTimeMillis()
							+ 5184000L * 1000);
			SharePreferenceUtil.put(LoginActivity.this, "username",
					et_phone_number.getText().toString().trim());
			SharePreferenceUtil.put(LoginActivity.this, "password",
					et_Password.getText().toString().trim());

			myApp.setUser(user);// 登录成功后，将用户保存在全局变量，后使用

			// isPerfect chooses the destination; the go_homepage broadcast is sent only on the
			// home route.
			if (user.isPerfect) {// 资料已完善
				openActivity(HomeActivity.class);
				sendBroadcast(new Intent("go_homepage"));
			} else {
				openActivity(FillInfoActivity.class);
			}

			finish();
			break;
		}
	}

	@Override
	public void error(String result) {
		// Unlike the launch screen, super.error is not called; the server's message replaces any
		// local validation message.
		tv_error.setVisibility(View.VISIBLE);
		tv_error.setText(result);
	}
}
