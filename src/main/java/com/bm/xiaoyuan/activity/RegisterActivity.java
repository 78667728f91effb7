/*
 * Registers a new account by phone number and then logs straight in. The code button posts a
 * send-code request, and its SEND_CODE response starts a handler countdown that keeps the button
 * disabled for about 60 seconds. The register button validates the fields in order and posts them.
 * done() chains the REGISTER response into a login with the same phone and password, and the LOGIN
 * response stores the user and credentials, opens FillInfoActivity and closes this screen. Request
 * errors are shown in tv_error.
 */
package com.bm.xiaoyuan.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.app.ActivityTaskManager;
import com.bm.xiaoyuan.app.ConstantKeys;
import com.bm.xiaoyuan.base.BaseFragmentActivity;
import com.bm.xiaoyuan.bean.User;
import com.bm.xiaoyuan.util.SharePreferenceUtil;
import com.bm.xiaoyuan.util.Util;

import java.util.LinkedHashMap;
import java.util.Map;

public class RegisterActivity extends BaseFragmentActivity implements View.OnClickListener {
    private EditText et_phone_number;
    private EditText et_check_code;
    private EditText et_Password;
    private ImageView iv_password;
    private Button btn_obtain_check_code;
    private TextView tv_error;
    private Button btn_login;
    /**
     * Captured on each click and reused by done() for the automatic login after registration.
     */
    private String phoneNumber;
    private String password;
    /**
     * True while a code may be requested. SEND_CODE clears it and the end of the countdown
     * restores it, so taps during the countdown send nothing.
     */
    private boolean mCurrentButtonStatus;
    /**
     * A countdown driven by self-posted messages: each tick shows mTime, decrements it and
     * reschedules one second later. Starting at 60, the label runs from 60 down to 1. The next
     * tick, about 60 seconds in, resets mTime to 60 and re-enables the button.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mTime > 0) {
                btn_obtain_check_code.setText(mTime + "秒后重新获取");
                mTime--;
                sendEmptyMessageDelayed(291, 1000);
            } else {
                mTime = 60;
                btn_obtain_check_code.setText("获取验证码");
                btn_obtain_check_code.setEnabled(true);
                mCurrentButtonStatus = true;
            }
        }
    };
    private int mTime = 60;
    /**
     * Starts true to match the masked transformation set in onCreate; each eye tap flips it.
     */
    private boolean mPasswordHide = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView(R.layout.activity_register);
        setTitleName("注册");
        et_phone_number = (EditText) findViewById(R.id.et_phone_number);
        et_check_code = (EditText) findViewById(R.id.et_check_code);
        et_Password = (EditText) findViewById(R.id.et_Password);
        iv_password = (ImageView) findViewById(R.id.iv_password);
        tv_error = (TextView) findViewById(R.id.tv_error);
        btn_obtain_check_code = (Button) findViewById(R.id.btn_obtain_check_code);
        btn_login = (Button) findViewById(R.id.btn_login);

        mCurrentButtonStatus = true;
        btn_obtain_check_code.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        iv_password.setOnClickListener(this);
        iv_password.setImageResource(R.drawable.password_unshow);
        et_Password.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_obtain_check_code:
                phoneNumber = et_phone_number.getText().toString().trim();
                // An invalid number stops here with a toast, before the countdown guard is
                // checked.
                if (TextUtils.isEmpty(phoneNumber) || !Util.isMobileNO(phoneNumber)) {
                    Toast.makeText(this, "请正确填写手机号码", Toast.LENGTH_LONG).show();
                    return;
                }
                if (mCurrentButtonStatus) {
                    Map<String, String> params = new LinkedHashMap<>();
                    params.put("phone", phoneNumber);
                    params.put("source", "1");
                    httpRequest.postMap("https://server.sample-app.example/app/user/sendMsg.json", this, params, ConstantKeys.SEND_CODE, true);
                }

                break;
            case R.id.iv_password:
                if (mPasswordHide) {
                    iv_password.setImageResource(R.drawable.password_show);
                    et_Password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    iv_password.setImageResource(R.drawable.password_unshow);
                    et_Password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                mPasswordHide = !mPasswordHide;
                break;
            case R.id.btn_login:
                //注册
                phoneNumber = et_phone_number.getText().toString().trim();
                String checkCode = et_check_code.getText().toString().trim();
                password = et_Password.getText().toString().trim();

                // Checks run in order: phone, code, password present, then password format. The
                // first failure is shown in tv_error and nothing is sent.
                if (TextUtils.isEmpty(phoneNumber) || !Util.isMobileNO(phoneNumber)) {
                    tv_error.setVisibility(View.VISIBLE);
                    tv_error.setText("请正确填写手机号码");
                    return;
                }

                if (TextUtils.isEmpty(checkCode)) {
                    tv_error.setVisibility(View.VISIBLE);
                    tv_error.setText("请填写验证码");
                    return;
                }

                if (TextUtils.isEmpty(password)) {
                    tv_error.setVisibility(View.VISIBLE);
                    tv_error.setText("请填写密码");
                    return;
                }

                if (!Util.isPassWord(password)) {
                    tv_error.setVisibility(View.VISIBLE);
                    tv_error.setText("密码必须是8-16位字母+数字");
                    return;
                }

                Map<String, String> params = new LinkedHashMap<>();
                params.put("username", phoneNumber);
                params.put("valcode", checkCode);
                params.put("password", password);
                params.put("deviceNum", Util.getDeviceID(this));
                httpRequest.postMap("https://server.sample-app.example/app/user/userRegister.json", this, params, ConstantKeys.REGISTER, true);
                break;
        }
    }

    @Override
    public void done(String message, int flag, String msg) {
        switch (flag) {
            case ConstantKeys.REGISTER:
                // A successful registration logs in at once with the phone and password captured
                // at click time.
                Map<String, String> params = new LinkedHashMap<>();
                params.put("userName", phoneNumber);
                params.put("password", password);
                params.put("deviceNum", Util.getDeviceID(this));
                params.put("deviceType", "1");
                httpRequest.postMap("https://server.sample-app.example/app/user/login.json", this, params, ConstantKeys.LOGIN, true);

                break;
            case ConstantKeys.SEND_CODE:
                // The countdown begins when the SEND_CODE response arrives, not when the button is
                // tapped.
                handler.sendEmptyMessage(291);
                btn_obtain_check_code.setEnabled(false);
                mCurrentButtonStatus = false;
                break;
            case ConstantKeys.LOGIN:
                // The stored expiry is now plus 5184000 s × 1000 ms, which is 60 days. The saved
                // username and password are read again from the input fields.
                User user = gson.fromJson(msg, User.class);
                //自动登录的到期时间
                SharePreferenceUtil.put(this, "login_count_down", System.currentTimeMillis() + 5184000L * 1000);
                SharePreferenceUtil.put(this, "username", et_phone_number.getText().toString().trim());
                SharePreferenceUtil.put(this, "password", et_Password.getText().toString().trim());
                myApp.setUser(user);
                openActivity(FillInfoActivity.class);
                // Drops LoginActivity through ActivityTaskManager by its simple name before
                // finishing this screen.
                ActivityTaskManager.getInstance().removeActivity(LoginActivity.class.getSimpleName());
                finish();

                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Clears pending countdown ticks so the handler does not update the button after the
        // activity is destroyed.
        handler.removeMessages(291);
        super.onDestroy();
    }

    @Override
    public void error(String msg) {
        tv_error.setVisibility(View.VISIBLE);
        tv_error.setText(msg);
    }
}
