/*
 * Shows a task summary and posts the user's comment on it. The task arrives as a serializable
 * extra and fills the header views. Sending checks that the text is 10 to 500 characters, then
 * posts it with the task id and the user key. Any reply to that request closes the screen.
 */
package com.bm.xiaoyuan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.app.ConstantKeys;
import com.bm.xiaoyuan.base.BaseFragmentActivity;
import com.bm.xiaoyuan.bean.TaskDetail;
import com.bm.xiaoyuan.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 评论任务界面
 * 
 */
public class CommentTaskActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private EditText et_content;
	private TaskDetail.Tasks mTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView(R.layout.activity_task_comment);
		setTitleName("评论任务");
		// The caller must pass a TaskDetail.Tasks under "task"; initViews reads every shown field
		// from it.
		mTask=(TaskDetail.Tasks) getIntent().getExtras().getSerializable("task");
		initViews();
	}

	private void initViews() {
		Button btn_log_out = (Button) findViewById(R.id.btn_log_out);
		et_content = (EditText) findViewById(R.id.et_content1);
		ImageView iv_pic = (ImageView) findViewById(R.id.iv_pic);
		TextView tv_name = (TextView) findViewById(R.id.tv_name);
		TextView tv_time = (TextView) findViewById(R.id.tv_time);
		TextView tv_release = (TextView) findViewById(R.id.tv_release);
		TextView tv_price = (TextView) findViewById(R.id.tv_price);
		
		ImageLoader.getInstance().displayImage(mTask.logoUrl, iv_pic, myApp.options);
		tv_name.setText(mTask.taskName);
		tv_time.setText(mTask.createDate);
		tv_release.setText(mTask.content);
		tv_price.setText(mTask.money);
		btn_log_out.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_log_out:
			String content = et_content.getText().toString();
			// Empty input is checked first so it gets its own message rather than the length one.
			if(TextUtils.isEmpty(content)){
				ToastUtil.showLong(this, "评论内容不能为空!");
				break;
			}
			// length() counts UTF-16 chars: 9 or 501 are refused with a toast, and 10 through 500
			// are sent.
			if(content.length()>500||content.length()<10){
				ToastUtil.showLong(this, "评论内容长度应为10-500个字符!");
				break;
			}
			Map<String,String> params = new LinkedHashMap<String,String>();
			params.put("taskId", mTask.id);
			params.put("userkey", myApp.getLoginUser().userkey);
			params.put("content", content);
			httpRequest.postMap("https://server.campusapp.example/campusapp/task/addTaskEvaluate.json", this, params, ConstantKeys.USER_COMMENT_TASK, true);
			break;

		default:
			break;
		}
	}
	@Override
	public void done(String message, int id, String result) {
		switch (id) {
		case ConstantKeys.USER_COMMENT_TASK:
			// Closes on any reply with this id; the result body is not read.
			finish();
			break;

		default:
			break;
		}
	}
}
