/*
 * Shows a splash screen whose image is fetched from the server. After three seconds it either logs
 * in automatically with saved credentials or opens the login screen. initData sends the
 * launch-image request and schedules the delayed check. done handles both the image reply and the
 * login reply, told apart by their ConstantKeys tag. The autoLogin flag and the username and
 * password fields are shared between the delayed runnable and these callbacks.
 */
package com.bm.xiaoyuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.app.ConstantKeys;
import com.bm.xiaoyuan.base.BaseFragmentActivity;
import com.bm.xiaoyuan.bean.User;
import com.bm.xiaoyuan.util.SharePreferenceUtil;
import com.bm.xiaoyuan.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LaunchActivity extends BaseFragmentActivity {

	private ImageView iv_launch;
	/**
	 * Filled from preferences by the delayed runnable and written back in done after a successful
	 * login, so the runnable must have run before the login reply is handled.
	 */
	private String username, password;
	/** 是否已发出自动登录请求 */
	private boolean autoLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch);
		iv_launch = (ImageView) findViewById(R.id.iv_launch);
		initData();
	}

	private void initData() {

		// 获取启动页图片
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("flag", "3");
		httpRequest.postMap(
				"https://server.shopapp.example/app/sys/getStartPage.json", this, map,
				ConstantKeys.OBTAIN_LAUNCH_PAGE, false);

		// After 3000 ms, chooses between auto-login and the login page; finish is called in both
		// branches right after the request is sent, not after its reply.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// login_count_down holds an absolute expiry time in milliseconds; the default 0 is
				// always in the past, so a missing value fails the check below.
				long loginCountDown = (long) SharePreferenceUtil.get(
						LaunchActivity.this, "login_count_down", (long) 0);
				username = (String) SharePreferenceUtil.get(
						LaunchActivity.this, "username", "");
				password = (String) SharePreferenceUtil.get(
						LaunchActivity.this, "password", "");
				// 登录未过期且保存了账号密码时自动登录
				if (loginCountDown >= System.currentTimeMillis()
						&& !TextUtils.isEmpty(username)
						&& !TextUtils.isEmpty(password)) {
					Map<String, String> map = new LinkedHashMap<String, String>();
					map.put("userName", username);
					map.put("password", password);
					map.put("deviceNum", Util.getDeviceID(LaunchActivity.this));
					map.put("deviceType", "1");
					autoLogin = true;
					httpRequest.postMap("https://server.shopapp.example/app/user/login.json",
							LaunchActivity.this, map, ConstantKeys.LOGIN,
							false);
				} else {
					openActivity(LoginActivity.class);
				}
				finish();
			}
		}, 3000);
		
	}

	@Override
	public void done(String message, int tag, String result) {
		switch (tag) {
		// 登录
		case ConstantKeys.LOGIN:
			// 5184000L * 1000 ms is 60 days; the L keeps the product in long, since 5,184,000,000
			// exceeds the int range, and the launch check compares the stored T + 5,184,000,000
			// against the clock.
			User user = gson.fromJson(result, User.class);
			// 设置过期时间，从登录成功的时间开始计算
			SharePreferenceUtil.put(LaunchActivity.this, "login_count_down",
					System.currentTimeMillis()
							+ 5184000L * 1000);
			SharePreferenceUtil.put(LaunchActivity.this, "username", username);
			SharePreferenceUtil.put(LaunchActivity.this, "password", password);

			myApp.setUser(user);// 登录成功后，将用户保存在全局变量，后使用
			if (user.isPerfect) {// 资料已完善
				openActivity(HomeActivity.class);
				sendBroadcast(new Intent("go_homepage"));
			} else {
				openActivity(FillInfoActivity.class);
			}
			finish();
			break;
		case ConstantKeys.OBTAIN_LAUNCH_PAGE:

			try {
				JSONObject jsonObject = new JSONObject(result);
				// Only the first URL in list is shown; an empty list leaves iv_launch as the
				// layout set it, and a malformed reply is only printed.
				JSONArray jsonArray = jsonObject.getJSONArray("list");
				List<String> beans = new ArrayList<String>();
				for (int i = 0; i < jsonArray.length(); i++) {
					String bean = jsonArray.getString(i);
					beans.add(bean);
				}
				if (!beans.isEmpty()) {
					ImageLoader.getInstance().displayImage(beans.get(0),iv_launch);
					Log.e("--------->", beans.get(0));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void error(String result) {
		// autoLogin is only true once the delayed runnable has sent a login request, so an earlier
		// failure opens nothing here.
		super.error(result);
		// 自动登录失败时去登录页
		if (autoLogin) {
			openActivity(LoginActivity.class);
		}
	}
}
