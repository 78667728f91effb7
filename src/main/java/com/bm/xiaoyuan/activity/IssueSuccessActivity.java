/*
 * Confirms that a task was published. The check button opens TaskDetailActivity with the same
 * extras this screen received. The left title action broadcasts go_homepage, so HomeActivity
 * switches to its home tab before this screen finishes.
 */
package com.bm.xiaoyuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.base.BaseFragmentActivity;

public class IssueSuccessActivity extends BaseFragmentActivity implements
		OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView(R.layout.activity_issue_success);
		setTitleName("发布成功");
		Button btn_check_post = (Button) findViewById(R.id.btn_check_post);
		btn_check_post.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_check_post:
			openActivity(TaskDetailActivity.class, getIntent().getExtras());
			break;
		default:
			break;
		}
	}

	@Override
	public void clickLeft() {
		Intent intent = new Intent();
		intent.setAction("go_homepage");
		sendBroadcast(intent);
		finish();
	}
}
