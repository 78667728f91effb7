/*
 * Shows another user's avatar, nickname and the evaluations left for them, and lets the signed-in
 * user act on that user according to the task status passed in the launching intent. onCreate
 * reads the "status" and "user" extras and requests the first page. done() parses each response by
 * request id, replacing the list on a first page and appending on later pages, and feeds that one
 * shared list to an inner adapter that draws up to five stars per row. onStart picks the action
 * button's label and visibility from mStatus. onClick opens a confirm dialog whose confirm button
 * is routed back here, and isCancel decides which task request that confirm sends; any successful
 * task request closes the screen.
 */
package com.bm.xiaoyuan.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.app.Constant;
import com.bm.xiaoyuan.app.ConstantKeys;
import com.bm.xiaoyuan.base.BaseCommonAdapter;
import com.bm.xiaoyuan.base.BaseFragmentActivity;
import com.bm.xiaoyuan.base.ViewHolder;
import com.bm.xiaoyuan.bean.MyCommonItem;
import com.bm.xiaoyuan.bean.User;
import com.bm.xiaoyuan.widget.RoundImageViewSize;
import com.bm.xiaoyuan.widget.XListView;
import com.bm.xiaoyuan.widget.dialog.DialogManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherCommentActivity extends BaseFragmentActivity implements
		View.OnClickListener, XListView.IXListViewListener {

	private XListView lv_listView;
	private MineCommentAdapter mAdapter;
	/**
	 * Shared by reference with the adapter, so done() changes this same object and only notifies
	 * the adapter instead of handing it a new list.
	 */
	private List<MyCommonItem> list;
	/**
	 * Task status from the "status" extra, compared with Constant task statuses in onStart and
	 * onClick.
	 */
	private int mStatus;
	private LinearLayout ll_buttons;
	/**
	 * Kept so the confirm handlers can later read "taskId" from the launching extras.
	 */
	private Bundle bundle;
	private TextView tv_accept_task, tv_name, btn_cancel;
	private User mUser;
	/**
	 * Page number sent by refresh and load-more; refresh resets it to 1 and load-more increments
	 * it before sending.
	 */
	private int currentPage=1;
	/**
	 * True when the pending confirm dialog was opened by the cancel button and false when opened
	 * by the action button; only read when status is TASK_DETAIL_STATUS_ACCPET_PRESON.
	 */
	private boolean isCancel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView(R.layout.activity_other_comment);
		ll_buttons = (LinearLayout) findViewById(R.id.ll_buttons);
		tv_accept_task = (TextView) findViewById(R.id.tv_accept_task);
		tv_name = (TextView) findViewById(R.id.tv_name);
		btn_cancel = (TextView) findViewById(R.id.btn_cancel);
		RoundImageViewSize iv_pic = (RoundImageViewSize) findViewById(R.id.iv_pic);
		tv_accept_task.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		lv_listView = (XListView) findViewById(R.id.lv_listView);
		lv_listView.setPullRefreshEnable(true);
		lv_listView.setXListViewListener(this);
		lv_listView.setRefreshTime(getTime());
		// The intent must carry "status" and a serializable User under "user", because mUser is
		// used immediately below.
		bundle = getIntent().getExtras();
		mStatus = bundle.getInt("status");
		mUser = (User) bundle.getSerializable("user");
		list = new ArrayList<MyCommonItem>();
		ImageLoader.getInstance().displayImage(mUser.logo, iv_pic, myApp.options);
		tv_name.setText(mUser.nickName);
		// The result arrives in done() under ConstantKeys.user_common.
		requestComment();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Statuses without a label hide the whole button row; INVISIBLE keeps the row's space in
		// the layout.
		if (mStatus==Constant.TASK_DETAIL_STATUS_WAIT_ACCPET) {
			tv_accept_task.setText("让他接单");
		} else if (Constant.TASK_DETAIL_STATUS_ACCPET_PRESON==mStatus) {
			tv_accept_task.setText("完成任务");
		}else if (Constant.TASK_DETAIL_STATUS_COMMENT==mStatus) {
			tv_accept_task.setText("去评论");
		}else if (Constant.TASK_DETAIL_STATUS_TRANSATION_COMPLETE==mStatus) {
			tv_accept_task.setText("交易完成");
		}else {
			ll_buttons.setVisibility(View.INVISIBLE);
		}
		// The cancel button appears only while the task waits for the accepted person to finish.
		if (mStatus==Constant.TASK_DETAIL_STATUS_ACCPET_PRESON) {
			btn_cancel.setVisibility(View.VISIBLE);
		}else {
			btn_cancel.setVisibility(View.GONE);
		}
		// For these two statuses a label is set above, but the button is hidden here anyway.
		if (mStatus==Constant.TASK_DETAIL_STATUS_COMMENT||mStatus==Constant.TASK_DETAIL_STATUS_TRANSATION_COMPLETE) {
			tv_accept_task.setVisibility(View.INVISIBLE);
		}else {
			tv_accept_task.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Sends the same first-page request as onRefresh, page 1 with 6 per page; currentPage already
	 * starts at 1.
	 */
	public void requestComment() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("userkey", mUser.userkey);
		params.put("pageno", "1");
		params.put("limit", "6");
		httpRequest.postMap("https://server.backend.example/appsvc/user/getUserEvaluation.json", OtherCommentActivity.this,
				params, ConstantKeys.user_common, true);
	}
	/**
	 * Binds one MyCommonItem per row, reading from the same list object the activity fills.
	 */
	class MineCommentAdapter extends BaseCommonAdapter {

		private List<ImageView> star;
		private List<MyCommonItem> list;

		public MineCommentAdapter(Context context, List mDatas, int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
			list = mDatas;
			star = new ArrayList<ImageView>();
		}

		@Override
		public void convert(ViewHolder helper, Object item, int position) {
			LinearLayout ll_stars = helper.getView(R.id.ll_stars);
			RoundImageViewSize iv_pic = helper.getView(R.id.iv_pic);
			TextView tv_name = helper.getView(R.id.tv_name);
			TextView tv_time = helper.getView(R.id.tv_time);
			TextView tv_content = helper.getView(R.id.tv_content);
			ImageView star_one = helper.getView(R.id.star_one);
			ImageView star_two = helper.getView(R.id.star_two);
			ImageView star_three = helper.getView(R.id.star_three);
			ImageView star_four = helper.getView(R.id.star_four);
			ImageView star_five = helper.getView(R.id.star_five);
			star.add(star_one);
			star.add(star_two);
			star.add(star_three);
			star.add(star_four);
			star.add(star_five);

			ImageLoader.getInstance().displayImage(
					list.get(position).getCommentUser().getLogo(), iv_pic, myApp.options);
			tv_name.setText(list.get(position).getCommentUser().getNickName());
			tv_time.setText(list.get(position).getCreateDate());
			tv_content.setText(list.get(position).getContent());
			// The grade is parsed as a float and truncated, so "3.7" gives 3: three filled stars
			// and two empty. A grade above 5 fills all five, and a non-numeric grade throws
			// NumberFormatException.
			int num = (int) Float.parseFloat(list.get(position).getGrade());
			for (int i = 0; i < 5; i++) {
				// Assumes the five star images are the first five children of ll_stars, in order.
				ImageView iv = (ImageView) ll_stars.getChildAt(i);
				if (i < num) {
					iv.setImageResource(R.drawable.star_sliod);
				} else {
					iv.setImageResource(R.drawable.star_empty);
				}
			}
		}

	}
	@Override
	public void done(String message, int requestId, String response) {
		switch (requestId) {
		case ConstantKeys.user_common:// 请求评论返回
			try {
				JSONObject obj = new JSONObject(response);
				JSONArray array = obj.getJSONArray("evaluations");
				String totalCount=obj.getString("totalCount");
				// Cleared first so that a refresh replaces the rows instead of duplicating them.
				list.clear();
				// Pages hold 6 entries, so a shorter page means nothing follows. For example, 4
				// evaluations turn load-more off, while exactly 6 keep it on, and the next load
				// then comes back empty and reaches setNoData.
				if (array.length()<6) {
					lv_listView.setPullLoadEnable(false);
					lv_listView.setAutoLoadEnable(false);
				}else {
					lv_listView.setPullLoadEnable(true);
					lv_listView.setAutoLoadEnable(true);
				}
				for (int j = 0; j < array.length(); j++) {
					MyCommonItem myCommonItem = gson.fromJson(array.getString(j),
							MyCommonItem.class);
					list.add(myCommonItem);
				}
				// The title shows the server's totalCount, not the number of rows loaded.
				setTitleName("他的评价 ("+totalCount+")");
				// The adapter is built on the first response; after that it already holds this
				// list and only needs a notify.
				if (mAdapter == null) {
					mAdapter = new MineCommentAdapter(OtherCommentActivity.this, list,
							R.layout.layout_item_mine_comment);
					lv_listView.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}
				// Only a pull-to-refresh gesture has a header to stop; the request from onCreate
				// does not.
				if (lv_listView.isRefreshing()) {
					lv_listView.stopRefresh();
					lv_listView.setRefreshTime(getTime());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case ConstantKeys.user_common_more:
			try {
				JSONObject obj=new JSONObject(response);
				JSONArray array = obj.getJSONArray("evaluations");
				// An empty page marks the end of the list and leaves the switch early, before
				// appending or notifying.
				if (array.length() == 0) {
					lv_listView.setNoData();
					break;
				}
				for (int j = 0; j < array.length(); j++) {
					MyCommonItem myCommonItem = gson.fromJson(array.getString(j),
							MyCommonItem.class);
					list.add(myCommonItem);
				}
				// mAdapter exists here, because load-more is only enabled by a first-page response
				// after the adapter was created.
				mAdapter.notifyDataSetChanged();
				if (lv_listView.isLodingMore()) {
					lv_listView.stopLoadMore();
					lv_listView.setRefreshTime(getTime());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
			// Request id 21 only shows a success toast and leaves the screen open.
			case 21:
				Toast.makeText(getApplicationContext(), "让他接单成功", Toast.LENGTH_SHORT).show();
				break;
			// The three task requests sent from onClick all close the screen once they succeed.
			case ConstantKeys.CHOOSE_USER://接单人接单请求发送成功
				finish();
				break;
			case ConstantKeys.ISSUE_PERSON_COMFIRM_COMPLETED_TASK://接单人完成任务
				finish();
				break;
			case ConstantKeys.ISSUE_PERSON_CANCEL_TASK://取消任务
				finish();
				break;
		}
	}
	@Override
	public void onRefresh() {
		// Reuses the first-page request id so done() replaces the list rather than appending to
		// it.
		currentPage=1;
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("userkey", mUser.userkey);
		params.put("pageno", ""+currentPage);
		params.put("limit", "6");
		httpRequest.postMap("https://server.backend.example/appsvc/user/getUserEvaluation.json", OtherCommentActivity.this,
				params, ConstantKeys.user_common, true);
	}
	@Override
	public void onLoadMore() {
		// Incremented before sending, so the first load-more after page 1 asks for pageno 2; the
		// user_common_more id makes done() append.
		currentPage++;
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("userkey", mUser.userkey);
		params.put("pageno", ""+currentPage);
		params.put("limit", "6");
		httpRequest.postMap("https://server.backend.example/appsvc/user/getUserEvaluation.json", OtherCommentActivity.this,
				params, ConstantKeys.user_common_more, true);
	}
	/**
	 * Formats the current time as month-day hour:minute for the list's "last refreshed" label.
	 */
	private String getTime() {  
	  SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);  
	  return format.format(new Date());  
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_accept_task://让他接单
			switch (mStatus) {
			case Constant.TASK_DETAIL_STATUS_WAIT_ACCPET:// 指定用户接单
					DialogManager.getInstance().showConfirmPay(OtherCommentActivity.this, this, "确认让对方接单?");
				break;
			case Constant.TASK_DETAIL_STATUS_ACCPET_PRESON:// 等待完成
					// Cleared so that confirming sends the completion request, not the cancel
					// request.
					isCancel = false;
					DialogManager.getInstance().showConfirmPay(OtherCommentActivity.this, this, "确认对方已完成任务?");
				break;
			default:
				break;
			}
			break;
		// Each branch dismisses the dialog before sending. Every request pairs the viewed user's
		// userkey with the bundle's taskId and the signed-in user's key as createUserKey.
		case R.id.btn_confirm:
			switch (mStatus) {
			case Constant.TASK_DETAIL_STATUS_WAIT_ACCPET:// 指定用户接单
				DialogManager.getInstance().disMissDialog();
					Map<String, String> params2 = new LinkedHashMap<String, String>();
					params2.put("userkey", mUser.userkey);
					params2.put("taskId", bundle.getString("taskId"));
					params2.put("createUserKey", myApp.getLoginUser().userkey);
					httpRequest.postMap("https://server.backend.example/appsvc/task/reviewTaskElectionUser.json", this,
							params2, ConstantKeys.CHOOSE_USER, true);
				break;
			case Constant.TASK_DETAIL_STATUS_ACCPET_PRESON:// 等待完成
				// isCancel was set by whichever button opened the dialog, which chooses between
				// the cancel request here and the completion request below.
				if (isCancel) {
					DialogManager.getInstance().disMissDialog();
						Map<String, String> params3 = new LinkedHashMap<String, String>();
						params3.put("userkey", mUser.userkey);
						params3.put("taskId", bundle.getString("taskId"));
						params3.put("taskType", "2");
						params3.put("createUserKey", myApp.getLoginUser().userkey);
						httpRequest.postMap("https://server.backend.example/appsvc/task/createCancelTask.json", this,
								params3, ConstantKeys.ISSUE_PERSON_CANCEL_TASK, true);
				}else {
					DialogManager.getInstance().disMissDialog();
						Map<String, String> params4 = new LinkedHashMap<String, String>();
						params4.put("userkey", mUser.userkey);
						params4.put("taskId", bundle.getString("taskId"));
						params4.put("createUserKey", myApp.getLoginUser().userkey);
						httpRequest.postMap("https://server.backend.example/appsvc/task/reviewTaskUnderwayUser.json", this,
								params4, ConstantKeys.ISSUE_PERSON_COMFIRM_COMPLETED_TASK, true);
				}
				break;
			default:
				break;
			}
			break;
		case R.id.btn_cancel:
			// Set before the dialog opens so that its confirm click goes to the cancel branch.
			isCancel=true;
			DialogManager.getInstance().showConfirmPay(OtherCommentActivity.this, this, "是否确认取消让"+mUser.nickName+"接单");
			break;
		default:
			break;
		}
	}
}
