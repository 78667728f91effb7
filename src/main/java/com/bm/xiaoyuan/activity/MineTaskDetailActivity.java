/*
 * Shows a task detail screen with a share button in the title bar and a two-entry list bound to
 * the taskdetail comment row layout. The share button opens a share dialog with this activity as
 * its click listener. Choosing any of the three share targets opens ShareAfterActivity and closes
 * the dialog.
 */
package com.bm.xiaoyuan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.base.BaseCommonAdapter;
import com.bm.xiaoyuan.base.BaseFragmentActivity;
import com.bm.xiaoyuan.widget.ScrollListView;
import com.bm.xiaoyuan.widget.dialog.DialogManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的任务详情
 */
public class MineTaskDetailActivity extends BaseFragmentActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView(R.layout.fg_acceptorder_uncomment);// 加载布局

		initViews();// 初始化加载界面
	}

	/**
	 * 初始化加载界面
	 */
	private void initViews() {
		setTitleName("任务详情");// 设置标题栏名字
        ImageButton ib_right=findImageButtonById(R.id.ib_right);
        ib_right.setImageResource(R.drawable.taskdetail_share);
        ib_right.setVisibility(View.VISIBLE);
		ScrollListView lv_listview=(ScrollListView) findViewById(R.id.lv_listview);
		List<String> list=new ArrayList<String>();
		list.add("111");
		list.add("111");
		// The list holds two fixed "111" strings, so it always shows two rows.
		lv_listview.setAdapter(new BaseCommonAdapter<String>(this, list, R.layout.layout_item_taskdetail_comment) {
		});
		
		ib_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The three share targets fall through to one branch, so each leads to the same screen.
		case R.id.tv_wechat://微信
		case R.id.tv_wechat_circle://朋友圈
		case R.id.tv_sina_weibo://新浪微博
			openActivity(ShareAfterActivity.class);
			DialogManager.getInstance().disMissDialog();
			break;

		case R.id.ib_right:
            DialogManager.getInstance().showShareDialog(this, this);
			break;
		default:
			break;
		}
	}
}
