/*
 * Lets the user change their password. Two eye icons toggle whether the old and new fields show
 * plain text. The submit button checks the input locally, showing the first failing rule in
 * `error_tell`. Only input that passes every check is posted with the user key, sign and device
 * id. On success the screen clears the saved username and password and stores a timestamp before
 * closing. A text watcher hides the error line whenever the new-password field is emptied.
 */
package com.bm.xiaoyuan.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.app.ConstantKeys;
import com.bm.xiaoyuan.base.BaseFragmentActivity;
import com.bm.xiaoyuan.util.SharePreferenceUtil;
import com.bm.xiaoyuan.util.Util;

import java.util.LinkedHashMap;
import java.util.Map;

public class AlterPasswordActivity extends BaseFragmentActivity implements OnClickListener{
	private EditText old_pwd;
	private EditText new_pwd;
	private Button btn_login;
	private TextView error_tell;
	private ImageView old_image;
	private ImageView new_image;
	/**
	 * Each flag tracks whether its field currently shows plain text. Both start false, matching
	 * the masked initial state.
	 */
	private boolean isOldPwd=false;
	private boolean isNewPwd=false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView(R.layout.activity_alter_password);
		setTitleName("密码修改");
		initView();
	}
	/**初始化控件*/
	public void initView()
	{
		old_pwd=(EditText)findViewById(R.id.old_pwd);
		new_pwd=(EditText)findViewById(R.id.new_pwd);
		// `textWatcher` is a field initializer, so it already exists when this runs during
		// `onCreate`.
		new_pwd.addTextChangedListener(textWatcher);
		old_image=(ImageView)findViewById(R.id.old_image);
		new_image=(ImageView)findViewById(R.id.new_image);
		error_tell=(TextView)findViewById(R.id.error_tell);
		btn_login=(Button)findViewById(R.id.btn_login);
		old_image.setOnClickListener(this);
		new_image.setOnClickListener(this);
		error_tell.setOnClickListener(this);
		btn_login.setOnClickListener(this);
	}
	
	@Override
	public void done(String message, int requestCode, String response) {
		switch (requestCode) {
		case ConstantKeys.modify_password:
			Toast.makeText(getApplicationContext(), "密码修改成功", Toast.LENGTH_SHORT).show();
			// Stores a time 60 days ahead: 60×24×60×60×1000 = 5,184,000,000 ms. The `L` suffixes
			// keep the product in `long`, because that value exceeds `Integer.MAX_VALUE`
			// (2,147,483,647) and would overflow as `int` math.
			SharePreferenceUtil.put(this, "login_count_down", System.currentTimeMillis() + 60L * 24L * 60L * 60L * 1000L);
			SharePreferenceUtil.put(this, "password", "");
			SharePreferenceUtil.put(this, "username", "");
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.old_image:
			// Flipping the flag before testing it means the first tap switches to visible text.
			isOldPwd=!isOldPwd;
			if(isOldPwd){
				old_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				old_image.setImageResource(R.drawable.password_show);
			}else{
				old_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
				old_image.setImageResource(R.drawable.password_unshow);
			}
			break;
		case R.id.new_image:
			isNewPwd=!isNewPwd;
			if(isNewPwd){
				new_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				new_image.setImageResource(R.drawable.password_show);
			}else{
				new_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
				new_image.setImageResource(R.drawable.password_unshow);
			}
			break;
		// Checks run in order and stop at the first failure: old password empty, old equal to new,
		// new empty, new length outside 8–16, then all digits or all letters. For example,
		// "abcdefgh" fails only the last check, while "abc12345" passes all of them.
		case R.id.btn_login:
			if(TextUtils.isEmpty(old_pwd.getText().toString())){
				error_tell.setVisibility(View.VISIBLE);
				error_tell.setText("原密码错误，请重新输入");
			}else if(old_pwd.getText().toString().equals(new_pwd.getText().toString())){
				error_tell.setVisibility(View.VISIBLE);
				error_tell.setText("两次密码不可输入一致");
			}else if(TextUtils.isEmpty(new_pwd.getText().toString())){
				error_tell.setVisibility(View.VISIBLE);
				error_tell.setText("请输入新密码");
			}else if(new_pwd.getText().toString().length()<8||new_pwd.getText().toString().length()>16){
				error_tell.setVisibility(View.VISIBLE);
				error_tell.setText("密码长度在8到16位之间");
			}else if (isNumeric(new_pwd.getText().toString())||!check(new_pwd.getText().toString())) 
			{
				error_tell.setVisibility(View.VISIBLE);
				error_tell.setText("密码不能全为数字或字母");
			}else
			{
				error_tell.setVisibility(View.INVISIBLE);
				Map<String, String> params = new LinkedHashMap<String, String>();
				params.put("userkey", myApp.getLoginUser().userkey);
				params.put("pwd", old_pwd.getText().toString());
				params.put("newpwd", new_pwd.getText().toString());
				params.put("sign", myApp.getLoginUser().sign);
				params.put("deviceNum", Util.getDeviceID(this));
				httpRequest.postMap("https://server.shop-app.example/shopapp/user/updatepwd.json", this, params, ConstantKeys.modify_password, true);
			}
			break;
		default:
			break;
		}
		
	}
	/**
	 * str是否全为数字
	 * @param str
	 * @return  true(全为数字) false(含非数字字符)
	 */
    public boolean isNumeric(String str)

    {

    // Scans from the last character back to the first and stops at the first non-digit. An empty
    // string skips the loop and returns true.
    int i = str.length();
    while (--i >= 0)

    {

    	if (!Character.isDigit(str.charAt(i)))

    	{

    		return false;

    	}
    }
    		return true;

    }  
	
	 public boolean check(String fstrData)
     {  
         // True unless the whole string is one or more ASCII letters, e.g. "abcdefgh" gives false
         // and "abc1" gives true; digits-only input is caught separately by `isNumeric`.
         return !fstrData.matches("[a-zA-Z]+");
     }
	 public TextWatcher textWatcher=new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		// Only hides the error once the new field is empty; it never re-runs the validation or
		// shows an error itself.
		@Override
		public void afterTextChanged(Editable s) {
			if(TextUtils.isEmpty(new_pwd.getText())){
				error_tell.setVisibility(View.INVISIBLE);
			}
		}
	};
}
