/*
 * Collects free-text feedback, keeps it to 200 characters while the user types, and posts it with
 * the logged-in user's key. onClick blocks empty input before sending. done handles the reply for
 * the opinion_feedback code by showing a toast and closing the screen.
 */
package com.bm.xiaoyuan.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.app.ConstantKeys;
import com.bm.xiaoyuan.base.BaseFragmentActivity;

import java.util.LinkedHashMap;
import java.util.Map;

public class OpinionActivity extends BaseFragmentActivity implements View.OnClickListener {
	private EditText  ed_log_out;
	private Button  btn_log_out;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView(R.layout.activity_opinion);
		setTitleName("意见反馈");
		initView();
		
	}

	public void initView(){
		ed_log_out = (EditText) findViewById(R.id.ed_log_out);
		ed_log_out.addTextChangedListener(mTextWatcher);
		btn_log_out = (Button) findViewById(R.id.btn_log_out);
		btn_log_out.setOnClickListener(this);

	}
	@Override
	public void onClick(View v) {
		// isEmpty is true for a null or zero-length text, so no request is sent when nothing was
		// typed.
		if (TextUtils.isEmpty(ed_log_out.getText())){
			Toast.makeText(getApplicationContext(), "反馈意见不能为空", Toast.LENGTH_SHORT).show();
		}else {
			// LinkedHashMap keeps the parameters in insertion order, with userkey first and
			// content second.
			Map<String,String> params = new LinkedHashMap<String,String>();
			params.put("userkey",myApp.getLoginUser().userkey);
			params.put("content",ed_log_out.getText().toString());
			httpRequest.postMap("https://server.campus-mall.example/campus-mall/sys/addFeedback.json", this, params, ConstantKeys.opinion_feedback, true);

		}
   }

	@Override
	public void done(String message, int requestCode, String response) {
		// Only the feedback request code is handled here; replies with any other code are ignored.
		switch (requestCode) {
			case ConstantKeys.opinion_feedback:
               Toast.makeText(this,"反馈成功",Toast.LENGTH_SHORT).show();
				finish();
               break;
		}
	}


	//输入文字的观察者
	TextWatcher mTextWatcher = new TextWatcher() {
		// temp holds the latest text passed to onTextChanged, which runs before afterTextChanged,
		// so it is set by the time the length check reads it.
		private CharSequence temp;
		private int editStart;
		private int editEnd;
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {

			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}
		@Override
		public void afterTextChanged(Editable s) {
			editStart = ed_log_out.getSelectionStart();
			editEnd = ed_log_out.getSelectionEnd();
			// When the text goes over 200 characters, the range from one before the selection
			// start to the selection end is deleted. With a plain cursor, that is the character
			// just typed: typing a 201st character at the end removes it again.
			if (temp.length() > 200) {
				Toast.makeText(OpinionActivity.this,"你输入的字数已经超过了限制！", Toast.LENGTH_SHORT).show();
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				ed_log_out.setText(s);
				ed_log_out.setSelection(tempSelection);
			}
		}
	};
}
