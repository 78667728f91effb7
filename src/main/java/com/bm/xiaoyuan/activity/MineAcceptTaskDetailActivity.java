/*
 * Routes an accepted task by its intent extras. Video tasks (type "1") are forwarded to
 * VideoTaskDetailActivity and this activity finishes. Type "2" shows, in fl_main_content, one
 * accept-order fragment chosen by the tag extra. The taskId and type extras are copied into one
 * Bundle that serves both as the forwarded extras and as the fragment arguments.
 */
package com.bm.xiaoyuan.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.base.BaseFragmentActivity;
import com.bm.xiaoyuan.fragment.acceptorder.AcceptOrderCompleteFragment;
import com.bm.xiaoyuan.fragment.acceptorder.AcceptOrderUnAcceptFragment;
import com.bm.xiaoyuan.fragment.acceptorder.AcceptOrderUnCommentFragment;
import com.bm.xiaoyuan.fragment.acceptorder.AcceptOrderUnConfirmFragment;

/**
 * 我的接任务详情界面
 */
public class MineAcceptTaskDetailActivity extends BaseFragmentActivity{

	
    /**
     * Built in onCreate and handed unchanged to either the next activity or the fragment.
     */
    private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView(R.layout.activity_mine_accepttask);
		Fragment newFg = null;
		setTitleName("接单成功");
		FragmentManager fm = getSupportFragmentManager();
		Log.e("/////__",getIntent().getStringExtra("taskId"));
		bundle = new Bundle();
		bundle.putString("taskId", getIntent().getStringExtra("taskId"));
		bundle.putString("type", getIntent().getStringExtra("type"));
		// tag defaults to 1 when absent; 1 to 4 select the UnAccept, UnConfirm, UnComment and
		// Complete fragments, and any other value falls back to Complete.
		switch (getIntent().getIntExtra("tag", 1)) {
		case 1:
			if ("1".equals(getIntent().getStringExtra("type"))) {// 1表示视频
				 openActivity(VideoTaskDetailActivity.class,bundle);
				finish();
			}
			if ("2".equals(getIntent().getStringExtra("type"))) {
				newFg = new AcceptOrderUnAcceptFragment();
				newFg.setArguments(bundle);
			}
			break;
		case 2:
			if ("1".equals(getIntent().getStringExtra("type"))) {// 1表示视频
				 openActivity(VideoTaskDetailActivity.class,bundle);
				finish();
			}
			if ("2".equals(getIntent().getStringExtra("type"))) {
				newFg = new AcceptOrderUnConfirmFragment();
				newFg.setArguments(bundle);
			}
			break;
		case 3:
			if ("1".equals(getIntent().getStringExtra("type"))) {// 1表示视频
				 openActivity(VideoTaskDetailActivity.class,bundle);
				finish();
			}
			if ("2".equals(getIntent().getStringExtra("type"))) {
				newFg = new AcceptOrderUnCommentFragment();
				newFg.setArguments(bundle);
			}
			break;
		case 4:
			if ("1".equals(getIntent().getStringExtra("type"))) {// 1表示视频
				 openActivity(VideoTaskDetailActivity.class,bundle);
				finish();
			}
			if ("2".equals(getIntent().getStringExtra("type"))) {
				newFg = new AcceptOrderCompleteFragment();
				newFg.setArguments(bundle);
			}
			break;
		default:
			if ("1".equals(getIntent().getStringExtra("type"))) {// 1表示视频
				openActivity(VideoTaskDetailActivity.class,bundle);
				finish();
			}
			if ("2".equals(getIntent().getStringExtra("type"))) {
				newFg = new AcceptOrderCompleteFragment();
				newFg.setArguments(bundle);
			}
			break;
		}
		
		// Commits only for type "2", the same condition under which every branch set newFg;
		// commitAllowingStateLoss does not throw if the state was already saved.
		if ("2".equals(getIntent().getStringExtra("type"))) {
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.replace(R.id.fl_main_content, newFg);
			transaction.commitAllowingStateLoss();
		}
	}

}
