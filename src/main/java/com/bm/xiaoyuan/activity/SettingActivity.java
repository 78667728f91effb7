/*
 * The settings screen: log out after confirmation, an on/off toggle, links to the opinion and
 * about screens, and a clear-cache entry. The logout confirm button belongs to a dialog that
 * DialogManager builds with this activity as its click listener, so its click comes back through
 * onClick here.
 */
package com.bm.xiaoyuan.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.app.ActivityTaskManager;
import com.bm.xiaoyuan.base.BaseFragmentActivity;
import com.bm.xiaoyuan.util.SharePreferenceUtil;
import com.bm.xiaoyuan.widget.dialog.DialogManager;

public class SettingActivity extends BaseFragmentActivity implements
		OnClickListener {
	/**
	 * Starts as false and lives only in this activity; it is not saved anywhere.
	 */
	private boolean isOff;
	private ImageView iv_toggle;
	private RelativeLayout rl_toggle;
	/**
	 * Two prebuilt layout params slide the toggle's thumb to the right or left edge of rl_toggle.
	 */
	private LayoutParams rightParams;
	private LayoutParams leftParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView(R.layout.activity_setting);
		RelativeLayout rl_opinion = (RelativeLayout) findViewById(R.id.rl_opinion);
		RelativeLayout rl_about_software = (RelativeLayout) findViewById(R.id.rl_about_software);
		RelativeLayout rl_clear_cookie = (RelativeLayout) findViewById(R.id.rl_clear_cookie);
		Button btn_log_out = (Button) findViewById(R.id.btn_log_out);
		rl_toggle = (RelativeLayout) findViewById(R.id.rl_toggle);
		iv_toggle = (ImageView) findViewById(R.id.iv_toggle);

		rightParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		leftParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		rl_toggle.setOnClickListener(this);
		rl_clear_cookie.setOnClickListener(this);
		rl_about_software.setOnClickListener(this);
		rl_opinion.setOnClickListener(this);
		btn_log_out.setOnClickListener(this);
		setTitleName("设置");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_log_out:
			// Passing this as the listener routes the dialog's btn_confirm click into the
			// btn_confirm case below.
			DialogManager.getInstance().showConfirmPay(this, this, "确定要注销登录吗？");
			break;
		case R.id.btn_confirm:
			// Logout clears the current user, resets the countdown timestamp, and blanks the saved
			// credentials before any screen changes.
			myApp.setUser(null);
			// Saved as a Long, the same type SetNewPasswordActivity uses for this key when it
			// stores a timestamp there.
			SharePreferenceUtil.put(this, "login_count_down", Long.valueOf(0));
			SharePreferenceUtil.put(this, "username", "");
			SharePreferenceUtil.put(this, "password", "");
			DialogManager.getInstance().disMissDialog();
			// The dialog is dismissed first, then every activity tracked by ActivityTaskManager is
			// closed before LoginActivity opens.
			ActivityTaskManager.getInstance().closeAllActivity();
			openActivity(LoginActivity.class);
			break;
		case R.id.rl_toggle:
			// Trace: the first tap sees isOff false, shows the off background, moves the thumb
			// left, and sets isOff to true. The next tap reverses this.
			if (isOff) {
				rl_toggle.setBackgroundResource(R.drawable.toggle_on);
				iv_toggle.setLayoutParams(rightParams);
			} else {
				rl_toggle.setBackgroundResource(R.drawable.toggle_off);
				iv_toggle.setLayoutParams(leftParams);
			}
			isOff = !isOff;
			break;
		case R.id.rl_opinion:
			openActivity(OpinionActivity.class);
			break;
		case R.id.rl_about_software:
			openActivity(AboutSoftwareActivity.class);
			break;
		case R.id.rl_clear_cookie:
			DialogManager.getInstance().showTextDialog(this, "已清除缓存");
			break;
		}
	}
}
