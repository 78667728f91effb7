/*
 * Starts the forgotten-password flow. It checks a phone number, asks the server to send a
 * verification code, and runs a 60-second countdown on the send button. Here the code is only
 * checked for being non-empty; the phone number and code are handed to SetNewPasswordActivity,
 * which replaces this screen.
 */
package com.bm.xiaoyuan.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.app.ConstantKeys;
import com.bm.xiaoyuan.base.BaseFragmentActivity;
import com.bm.xiaoyuan.util.ToastUtil;
import com.bm.xiaoyuan.util.Util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 忘记密码
 */
public class ForgetPasswordActivity extends BaseFragmentActivity implements View.OnClickListener
{
	private Button btn_obtain_check_code;
	private Button btn_next_step;
	private EditText et_phone_number;
	private EditText et_check_code;
	private String phoneNumber;
	/**
	 * Stays false while the countdown runs, so taps cannot request another code.
	 */
	private boolean mCurrentButtonStatus; // true:获取验证码 ，false:重新获取

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		contentView(R.layout.activity_forget_password);

		btn_obtain_check_code = (Button) findViewById(R.id.btn_obtain_check_code);
		btn_next_step = (Button) findViewById(R.id.btn_next_step);
		et_phone_number = (EditText) findViewById(R.id.et_phone_number);
		et_check_code = (EditText) findViewById(R.id.et_check_code);

		setTitleName("忘记密码");
		mCurrentButtonStatus = true;
		btn_obtain_check_code.setOnClickListener(this);
		btn_next_step.setOnClickListener(this);
	}

	// 验证码按钮倒计时，每秒刷新一次
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Each message shows the remaining seconds, decrements the count and reposts itself a
			// second later. Starting from 60, the button reads 60 down to 1, and the next message
			// resets mTime to 60 and enables the button again.
			if (mTime > 0)
			{
				btn_obtain_check_code.setText(mTime + "秒后重新获取");
				mTime--;
				handler.sendEmptyMessageDelayed(291, 1000);
			}
			else
			{
				mTime = 60;
				btn_obtain_check_code.setText("获取验证码");
				btn_obtain_check_code.setEnabled(true);
				mCurrentButtonStatus = true;
			}
		};
	};

	/**
	 * Put back to 60 when a countdown ends, so the next send starts from the full count.
	 */
	private int mTime = 60;

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_obtain_check_code:
			phoneNumber = et_phone_number.getText().toString().trim();
			if (TextUtils.isEmpty(phoneNumber) || !Util.isMobileNO(phoneNumber))
			{
				ToastUtil.showLong(ForgetPasswordActivity.this, "请正确输入电话号码");
				return;
			}

			// A new code is requested only when no countdown is running.
			if (mCurrentButtonStatus)
			{
				Map<String, String> params = new LinkedHashMap<String, String>();
				params.put("phone", phoneNumber);
				params.put("source", "3");
				httpRequest.postMap("https://api.campus-app.example/campus/user/sendMsg.json", ForgetPasswordActivity.this, params, ConstantKeys.SEND_CODE, true);
			}
			break;

		case R.id.btn_next_step:
			phoneNumber = et_phone_number.getText().toString().trim();
			String checkCode = et_check_code.getText().toString().trim();
			// The phone number is read and checked again, since it may have been edited after the
			// code was sent.
			if (TextUtils.isEmpty(phoneNumber) || !Util.isMobileNO(phoneNumber))
			{
				ToastUtil.showLong(ForgetPasswordActivity.this, "请正确输入电话号码");
				return;
			}

			if (TextUtils.isEmpty(checkCode))
			{
				ToastUtil.showLong(ForgetPasswordActivity.this, "验证码不能为空");
				return;
			}

			Bundle bundle = new Bundle();
			bundle.putString("phoneNumber", phoneNumber);
			bundle.putString("checkCode", checkCode);
			openActivity(SetNewPasswordActivity.class, bundle);
			// Finishing here means going back from the next screen skips this one.
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void done(String message, int requestCode, String msg)
	{
		switch (requestCode)
		{
		case ConstantKeys.SEND_CODE:
			// The countdown starts from the SEND_CODE response, not from the tap, so the button
			// stays enabled until the reply arrives.
			handler.sendEmptyMessage(291);
			btn_obtain_check_code.setEnabled(false);
			mCurrentButtonStatus = false;
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy()
	{
		// Removing pending countdown messages stops the handler from updating the button after the
		// activity is destroyed.
		handler.removeMessages(291);
		super.onDestroy();
	}

}
