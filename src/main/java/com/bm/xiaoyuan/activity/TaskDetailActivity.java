/*
 * Shows one task, loaded by the id in the "taskTypeId" intent extra. The screen has a header, type
 * tags, pictures, status sections and a paged comment list. The user can praise or tread, join,
 * comment, approve or cancel participants, clear the task, and share through the WeChat and Weibo
 * SDKs. Every server reply comes back through done(), which branches on the request code. Actions
 * that change the task's state end by calling initData() again, so the whole screen is rebuilt
 * from a fresh taskDetail. The confirm dialog is shared: a handler sets tag (and mPosition) before
 * showing it, and onClick reads them when btn_confirm comes back.
 */
package com.bm.xiaoyuan.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.app.Constant;
import com.bm.xiaoyuan.app.ConstantKeys;
import com.bm.xiaoyuan.base.BaseCommonAdapter;
import com.bm.xiaoyuan.base.BaseFragmentActivity;
import com.bm.xiaoyuan.base.ViewHolder;
import com.bm.xiaoyuan.bean.TaskDetail;
import com.bm.xiaoyuan.util.DensityUtils;
import com.bm.xiaoyuan.util.ToastUtil;
import com.bm.xiaoyuan.util.Util;
import com.bm.xiaoyuan.widget.RoundImageViewSize;
import com.bm.xiaoyuan.widget.XFullHeightListView;
import com.bm.xiaoyuan.widget.dialog.DialogManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.exception.WeiboShareException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.Serializable;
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

/**
 * The activity passes itself to DialogManager as the click listener, so confirm and share buttons
 * inside dialogs reach the same onClick as the screen's own views. It also receives layout changes
 * to detect the soft keyboard, and pull-refresh and load-more events from the comment list.
 */
public class TaskDetailActivity extends BaseFragmentActivity implements View.OnClickListener,
		View.OnLayoutChangeListener, IWeiboHandler.Response, XFullHeightListView.IXListViewListener {
	private LinearLayout ll_types;
	private LinearLayout ll_pics1;
	private LinearLayout ll_pics2;
	private LinearLayout ll_bottom;
	private RoundImageViewSize iv_pic;
	private TextView tv_message;
	private TextView tv_content;
	private TextView tv_end_time;
	private TextView tv_begin;
	private TextView tv_title_name;
	private TextView tv_accept_task;
	private TextView tv_money;
	private TextView tv_name;
	private TextView tv_create_time;
	private TextView tv_praise;
	private TextView tv_send;
	private TextView tv_comment;
	private EditText et_comment;
	private LinearLayout ll_wait_accept_order;
	private LinearLayout ll_wait_accept_order1;
	private LinearLayout ll_accept_person;
	private LinearLayout ll_accept_person1;
	private LinearLayout ll_wait_comment;
	private LinearLayout ll_wait_comment1;
	private LinearLayout ll_transaction_complete;
	private LinearLayout ll_transaction_complete1;
	private ImageView iv_arrow1;
	private ImageView iv_arrow2;
	private ImageView iv_arrow3;
	private ImageView iv_arrow4;
	/**
	 * Expanded state of the four collapsible sections; each starts true, so the first tap on a
	 * header collapses its body.
	 */
	private boolean isLl_wait_accept_order;
	private boolean isLl_accept_person;
	private boolean isLl_wait_comment;
	private boolean isLl_transaction_complete;
	/**
	 * onParams is applied to the comment field while the keyboard is up and offParams after it
	 * closes; both are built in initViews.
	 */
	private LinearLayout.LayoutParams onParams;
	private LinearLayout.LayoutParams offParams;
	private LinearLayout.LayoutParams typeParams;
	private LinearLayout.LayoutParams picParams;
	private int screenHeight = 0;// 屏幕高度
	private int keyHeight = 0; // 软件盘弹起后所占高度阀值
	private String taskTypeId;
	private TaskDetail taskDetail;
	/**
	 * Chooses the request that btn_confirm sends: 0 clears the task, 1 approves a candidate, 2
	 * cancels an underway participant, 3 confirms completion, 5 cancels the current user's own
	 * order; other values do nothing.
	 */
	private int tag;
	private XFullHeightListView lv_listview;
	private CommentAdapter mCommentAdapter;
	/**
	 * Row index into electionList (tag 1) or underwayList (tags 2 and 3); it is set together with
	 * tag by the row button that opened the dialog.
	 */
	private int mPosition;
	/**
	 * Comment page last requested; reset to 1 by initData and onRefresh, raised by onLoadMore.
	 */
	private int currentPage = 1;
	private Bundle bundle;
	/** 微博微博分享接口实例 */
	private IWeiboShareAPI mWeiboShareAPI;
	/**
	 * Link put into the Weibo webpage object; it stays null until the about_software reply has
	 * been parsed.
	 */
	private String sina_url;
	private IWXAPI api;

	/**
	 * The WeChat API and Weibo share API are created before any click can reach the share buttons
	 * that use them. initViews runs here, before onStart calls initData, so done() always finds
	 * its views bound.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

		contentView(R.layout.activity_task_detail);
		initialize();// 初始化微博
		// Requires a non-null extras bundle whose "taskTypeId" value is a String; anything else
		// throws before the views are set up.
		taskTypeId = (String) getIntent().getExtras().get("taskTypeId");
		initViews();
		// 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
		// 来接收微博客户端返回的数据
		if (savedInstanceState != null) {
			// Only on re-creation does the launching intent carry a Weibo reply; later replies
			// come through onNewIntent.
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
	}

	private void initialize() {
		// 创建微博 SDK 接口实例
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");

		// 如果未安装微博客户端，设置下载微博对应的回调
		boolean isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();
		// The download-cancel callback is registered only when the Weibo client is missing.
		if (!isInstalledWeibo) {
			mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {
				@Override
				public void onCancel() {
					Toast.makeText(TaskDetailActivity.this, "\\t取消下载", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Reloading in onStart refreshes the task every time the screen becomes visible again, for
	 * example after returning from the comment or evaluation screens.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		initData();
	}

	private void initData() {
		// Sends three independent requests: task detail, version info (for sina_url) and the first
		// comment page. Their replies may arrive in any order, and done() tells them apart only by
		// request code.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("userkey", myApp.getLoginUser().userkey);
		params.put("taskId", taskTypeId);
		httpRequest.postMap("https://server.taskhub.example/app/task/getIndividualTaskDetail.json", this, params, ConstantKeys.PERSONAL_TASK_DETAIL, true);

		httpRequest.postMap("https://server.taskhub.example/app/sys/getVersion.json", this, null, ConstantKeys.about_software, true);

		// Resetting the page keeps a later onLoadMore in step with the freshly loaded first page.
		currentPage = 1;
		Map<String, String> params1 = new LinkedHashMap<String, String>();
		params1.put("taskId", taskTypeId);
		params1.put("pageno", "" + currentPage);
		httpRequest.postMap("https://server.taskhub.example/app/task/getTaskComment.json", this, params1, ConstantKeys.my_common, true);
	}

	/**
	 * Parsing and view updates run on whatever thread httpRequest uses to call done(). Every case
	 * except PERSONAL_TASK_DETAIL, my_common, my_common_load_more and about_software assumes
	 * taskDetail was already loaded by an earlier reply.
	 */
	@Override
	public void done(String message, int requestCode, String response) {
		switch (requestCode) {
		case ConstantKeys.PERSONAL_TASK_DETAIL:
			// taskDetail is replaced as a whole; every section builder below reads only this new
			// object.
			taskDetail = gson.fromJson(response, TaskDetail.class);
			ImageLoader.getInstance().displayImage(taskDetail.user.logo, iv_pic, myApp.options);
			tv_name.setText(taskDetail.user.nickName);
			tv_create_time.setText(taskDetail.task.createDate);
			tv_money.setText(taskDetail.task.money);
			addTypeViews();
			// Names of 10 or more characters are cut to their first 10 plus "..". A 12-character
			// name shows 10 characters then "..", and a name of exactly 10 is also cut to the same
			// 10 plus "..".
			tv_title_name.setText(taskDetail.task.taskName.length() < 10 ? taskDetail.task.taskName : taskDetail.task.taskName.substring(0, 10) + "..");
			tv_begin.setText("开始：" + taskDetail.task.startDate);
			tv_end_time.setText("截止：" + taskDetail.task.endDate);
			tv_content.setText(taskDetail.task.content);
			// The counts arrive as strings and must parse as integers, otherwise
			// NumberFormatException ends done(). "98" is shown as is, while "99" and above show
			// "99+".
			tv_praise.setText(Integer.parseInt(taskDetail.praiseCount) < 99 ? taskDetail.praiseCount : "99+");
			tv_message.setText(Integer.parseInt(taskDetail.treadCount) < 99 ? taskDetail.treadCount : "99+");
			addPics();
			seTopRightStyle();
			// The task's creator sees all four participant sections and cannot join the task.
			if (taskDetail.isCreateTaskUser) {// 是发布任务者
				addWaitAcceptOrder();
				addAcceptPerson();
				addWaitComment();
				addTransactionComplete();
				tv_accept_task.setVisibility(View.INVISIBLE);// 隐藏参与“竞选”按钮
			} else {// 不是发布任务者
				// A forbidden task hides the join button and the first section for other users;
				// the checks below may show that section again.
				if (taskDetail.forbid) {// 该任务禁止接单
					tv_accept_task.setVisibility(View.INVISIBLE);// 隐藏参与“竞选”按钮
					ll_wait_accept_order.setVisibility(View.GONE);
					ll_wait_accept_order1.setVisibility(View.GONE);
				}
				// Users tied to the task get one status panel, which reuses ll_wait_accept_order1.
				// Status 1 means waiting for approval, 2 or 10 waiting for the order, 4 comment,
				// and 5 done. Any other status leaves the panel as the layout defines it.
				if (taskDetail.taskVsUser) {// 跟该用户有关系
					tv_accept_task.setVisibility(View.INVISIBLE);// 隐藏参与“竞选”按钮
					if (taskDetail.taskVsUserStatus == 1) {// 参与“竞选”等待确认
						ll_wait_accept_order.setVisibility(View.VISIBLE);
						ll_wait_accept_order1.setVisibility(View.VISIBLE);
						addUserYetAcceptOrder();
					}
					if (taskDetail.taskVsUserStatus == 2 || taskDetail.taskVsUserStatus == 10) {// 等待接单
						ll_wait_accept_order.setVisibility(View.VISIBLE);
						ll_wait_accept_order1.setVisibility(View.VISIBLE);
						addUserWaitOrder();
					}
					if (taskDetail.taskVsUserStatus == 4) {// 发表评论
						ll_wait_accept_order.setVisibility(View.VISIBLE);
						ll_wait_accept_order1.setVisibility(View.VISIBLE);
						addUserWaitComment();
					}
					if (taskDetail.taskVsUserStatus == 5) {// 交易完成
						ll_wait_accept_order.setVisibility(View.VISIBLE);
						ll_wait_accept_order1.setVisibility(View.VISIBLE);
						addUserTransationComplete();
					}
				}
				// 不是发布任务者，隐藏底部其他几类正在进行的任务
				ll_accept_person.setVisibility(View.GONE);
				ll_accept_person1.setVisibility(View.GONE);
				ll_wait_comment.setVisibility(View.GONE);
				ll_wait_comment1.setVisibility(View.GONE);
				ll_transaction_complete.setVisibility(View.GONE);
				ll_transaction_complete1.setVisibility(View.GONE);
			}
			// The comment block is hidden when the count is zero; otherwise its header shows the
			// count, e.g. 3 gives "任务评论 (3)".
			if (taskDetail.commentCount == 0) {
				ll_comments.setVisibility(View.GONE);
			} else {
				ll_comments.setVisibility(View.VISIBLE);
				tv_comment.setText("任务评论 (" + taskDetail.commentCount + ")");
			}
			break;
		// Adds one to the tread count from the last loaded taskDetail. "5" shows "6", and "99"
		// becomes 100 and shows "100+".
		case ConstantKeys.person_stamp:// 点踩一次增加点踩量
			int messageCount = Integer.parseInt(taskDetail.treadCount);
			if (++messageCount > 99) {
				tv_message.setText((messageCount) + "+");
			} else {
				tv_message.setText(messageCount + "");
			}
			break;
		// Same rule as the tread case, applied to the praise count.
		case ConstantKeys.person_priase:// 攒一次增加点赞量
			int praiseCount = Integer.parseInt(taskDetail.praiseCount);
			if (++praiseCount > 99) {
				tv_praise.setText((praiseCount) + "+");
			} else {
				tv_praise.setText(praiseCount + "");
			}
			break;
		// After joining, the task is reloaded so the join button and status panel follow the
		// server's new state.
		case ConstantKeys.ACCEPT_TASK:
			DialogManager.getInstance().showTextGrayBgDialog(TaskDetailActivity.this, "您已参与“竞选”\n请等待对方确认~");
			initData();
			break;
		case ConstantKeys.ADD_TASK_COMMENT:
			ToastUtil.showLong(this, "评论成功！");
			et_comment.setText("");
			initData();// 数据刷新
			break;
		case ConstantKeys.CHOOSE_USER:
			initData();
			break;
		case ConstantKeys.ISSUE_PERSON_CANCEL_TASK:
			ToastUtil.showLong(this, "取消接单成功");
			initData();
			break;
		// Clearing the task closes this screen instead of reloading it.
		case ConstantKeys.task_balance:// 直接结算
			finish();
			break;
		case ConstantKeys.ISSUE_PERSON_COMFIRM_COMPLETED_TASK:
			initData();
			break;
		case ConstantKeys.about_software:
			// On a JSON error the stack trace is printed and sina_url keeps its previous value.
			try {
				JSONObject obj = new JSONObject(response);
				sina_url = obj.getString(response);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case ConstantKeys.USER_CANCEL_ORDER:// 接收任务取消
			// Uses the creator's nickname from the loaded taskDetail in the notice text, then
			// reloads.
			DialogManager.getInstance().showTextGrayBgDialog(TaskDetailActivity.this, "取消任务信息已提交到" + taskDetail.user.nickName + "\n请等待对方确认~");
			initData();
			break;
		// First comment page: the list is emptied and refilled. Fewer than 6 items means there is
		// no further page, so pull and auto loading are switched off; with 5 comments loading
		// stops, with 6 it stays on.
		case ConstantKeys.my_common:// 任务评论
			try {
				JSONObject obj = new JSONObject(response);
				JSONArray array = obj.getJSONArray("comments");
				commentsList.clear();
				if (array.length() < 6) {
					lv_listview.setPullLoadEnable(false);
					lv_listview.setAutoLoadEnable(false);
				} else {
					lv_listview.setPullLoadEnable(true);
					lv_listview.setAutoLoadEnable(true);
				}

				for (int j = 0; j < array.length(); j++) {
					TaskDetail.Comment comment = gson.fromJson(array.getString(j), TaskDetail.Comment.class);
					commentsList.add(comment);
				}
				// The adapter is created once around the shared commentsList; later replies only
				// notify it. The list height is recomputed either way so every row shows at full
				// size.
				if (mCommentAdapter == null) {
					mCommentAdapter = new CommentAdapter(this, commentsList, R.layout.layout_item_taskdetail_comment);
					lv_listview.setAdapter(mCommentAdapter);
					setListViewHeightBasedOnChildren(lv_listview);
				} else {
					mCommentAdapter.notifyDataSetChanged();
					setListViewHeightBasedOnChildren(lv_listview);
				}

				// Only a pull-to-refresh leaves the list in refreshing state; a reload from
				// initData skips this.
				if (lv_listview.isRefreshing()) {
					lv_listview.stopRefresh();
					lv_listview.setRefreshTime(getTime());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		// Appends the next page to commentsList. An empty page marks the list as having no more
		// data. The adapter already exists here, because load-more is only enabled after a first
		// page of 6 or more.
		case ConstantKeys.my_common_load_more:
			try {
				JSONObject obj = new JSONObject(response);
				JSONArray array = obj.getJSONArray("comments");
				if (array.length() == 0) {
					lv_listview.setNoData();
				} else {
					for (int j = 0; j < array.length(); j++) {
						TaskDetail.Comment comment = gson.fromJson(array.getString(j), TaskDetail.Comment.class);
						commentsList.add(comment);
					}
					mCommentAdapter.notifyDataSetChanged();
					setListViewHeightBasedOnChildren(lv_listview);
					if (lv_listview.isLodingMore()) {
						lv_listview.stopLoadMore();
						lv_listview.setRefreshTime(getTime());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

	}

	/** 给ListView设置高度 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// Sums the height of every row, each measured with unspecified size (measure(0, 0)), and
		// adds one divider between each pair of rows. Three rows of 100px with a 2px divider give
		// 300 + 2 × 2 = 304. A null list or a list with no adapter is left unchanged.
		if (listView == null)
			return;
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) { // listAdapter.getCount()返回数据项的数目
			int totalHeight = 0;
			for (int i = 0; i < listAdapter.getCount(); i++) {
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			listView.setLayoutParams(params);
		}
	}

	/** 顶部右边按钮：清算或分享 */
	private void seTopRightStyle() {
		// The clearing button appears only for the creator of a forbidden task; everyone else gets
		// the share button. Both send their clicks to onClick.
		if (taskDetail.forbid && taskDetail.isCreateTaskUser) {
			TextView tv_right = findTextViewById(R.id.tv_right);// 头部右边“清算”按钮
			tv_right.setVisibility(View.VISIBLE);
			tv_right.setText("清算");
			tv_right.setOnClickListener(this);
		} else {
			ImageButton ib_right = findImageButtonById(R.id.ib_right);// 头部右边“分享”按钮
			ib_right.setImageResource(R.drawable.taskdetail_share);
			ib_right.setVisibility(View.VISIBLE);
			ib_right.setOnClickListener(this);
		}
	}

	/** 不是发布人，参与“竞选”后，等待发布者确认 */
	private void addUserYetAcceptOrder() {
		// Replaces the status panel's content with one centered line of text telling the user they
		// are waiting for approval.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ll_wait_accept_order1.removeAllViews();
		TextView tv = new TextView(this);
		tv.setText("待接单，等待对方通过~~");
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv.setGravity(Gravity.CENTER);
		tv.setLayoutParams(params);
		ll_wait_accept_order1.addView(tv);
	}

	/** 不是发布人，已被接单，去评价 */
	private void addUserWaitComment() {
		// Reuses the shared status row layout with its labels changed. The button opens
		// CommentTaskActivity with the task and closes this screen, so the screen reloads only if
		// it is opened again.
		ll_wait_accept_order1.removeAllViews();
		View inflate = LayoutInflater.from(this).inflate(R.layout.add_item_user_wait_order, null, false);
		TextView iv_content = (TextView) inflate.findViewById(R.id.iv_content);
		TextView tv_let_her_accept = (TextView) inflate.findViewById(R.id.tv_let_her_accept);
		iv_content.setText("评价");
		tv_let_her_accept.setText("去评价");
		ll_wait_accept_order1.addView(inflate);
		tv_let_her_accept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("task", taskDetail.task);
				openActivity(CommentTaskActivity.class, bundle);
				finish();
			}
		});
	}

	/** 不是发布人，已被接单，取消接单 (待接单) */
	private void addUserWaitOrder() {
		// Keeps the layout's own labels. The button only sets tag 5 and asks for confirmation; the
		// cancel request is sent from onClick when btn_confirm arrives.
		ll_wait_accept_order1.removeAllViews();
		View inflate = LayoutInflater.from(this).inflate(R.layout.add_item_user_wait_order, null, false);
		TextView tv_let_her_accept = (TextView) inflate.findViewById(R.id.tv_let_her_accept);
		tv_let_her_accept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tag = 5;
				// 弹出提示框
				DialogManager.getInstance().showConfirmPay(TaskDetailActivity.this, TaskDetailActivity.this, "是否确认取消此单?");

			}
		});
		ll_wait_accept_order1.addView(inflate);
	}

	/** 不是发布人，已被接单，交易完成 */
	private void addUserTransationComplete() {
		// Shows the done label and hides the action button while keeping its space, so the row
		// looks the same as in the other states.
		ll_wait_accept_order1.removeAllViews();
		View inflate = LayoutInflater.from(this).inflate(R.layout.add_item_user_wait_order, null, false);
		TextView iv_content = (TextView) inflate.findViewById(R.id.iv_content);
		TextView tv_let_her_accept = (TextView) inflate.findViewById(R.id.tv_let_her_accept);
		iv_content.setText("交易完成");
		tv_let_her_accept.setVisibility(View.INVISIBLE);
		ll_wait_accept_order1.addView(inflate);
	}

	private void addTransactionComplete() {
		// One row per evaluated participant. A null or empty list hides the body. removeAllViews
		// keeps reloads from stacking duplicate rows.
		if (taskDetail.evaluationList == null || taskDetail.evaluationList.size() == 0) {
			ll_transaction_complete1.setVisibility(View.GONE);
		} else {
			ll_transaction_complete1.setVisibility(View.VISIBLE);
			ll_transaction_complete1.removeAllViews();
			for (int i = 0; i < taskDetail.evaluationList.size(); i++) {
				View view = LayoutInflater.from(this).inflate(R.layout.add_item_evaluationlist, null);
				ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic4);
				ImageLoader.getInstance().displayImage(taskDetail.evaluationList.get(i).logo, iv_pic, myApp.options);
				TextView tv_name = (TextView) view.findViewById(R.id.tv_name4);
				tv_name.setText(taskDetail.evaluationList.get(i).nickName);
				TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
				tv_time.setText(taskDetail.evaluationList.get(i).date);
				TextView btn7 = (TextView) view.findViewById(R.id.btn7);
				// finalI captures the loop index so each row's listeners open their own list
				// entry.
				final int finalI = i;
				btn7.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Flattens the task, its comments and the completed participants into
						// parallel string lists, one list per field at the same index. The comment
						// loop reads taskDetail.comments without a null check, while completeList
						// is checked.
						Bundle bundle = new Bundle();
						bundle.putString("name", taskDetail.task.taskName);
						bundle.putString("content", taskDetail.task.content);
						bundle.putString("start", taskDetail.task.startDate);
						bundle.putString("stop", taskDetail.task.endDate);
						bundle.putString("money", taskDetail.task.money);
						bundle.putString("create", taskDetail.task.createDate);
						bundle.putString("comment", taskDetail.comments.size() + "");
						bundle.putString("praise", taskDetail.praiseCount);
						bundle.putString("message", taskDetail.treadCount);
						List<String> logoList = new ArrayList<String>();
						List<String> nameList = new ArrayList<String>();
						List<String> timeList = new ArrayList<String>();
						List<String> contentList = new ArrayList<String>();
						List<String> peopleLogo = new ArrayList<String>();
						List<String> peopleName = new ArrayList<String>();
						List<String> peopleTime = new ArrayList<String>();
						for (int i = 0; i < taskDetail.comments.size(); i++) {
							logoList.add(taskDetail.comments.get(i).commentUser.getLogo());
							nameList.add(taskDetail.comments.get(i).commentUser.getNickName());
							timeList.add(taskDetail.comments.get(i).createDate);
							contentList.add(taskDetail.comments.get(i).content);
						}
						for (int i = 0; taskDetail.completeList != null && i < taskDetail.completeList.size(); i++) {
							peopleLogo.add(taskDetail.completeList.get(i).logo);
							peopleName.add(taskDetail.completeList.get(i).nickName);
							peopleTime.add(taskDetail.completeList.get(i).date);

						}
						bundle.putStringArrayList("peopleLogo", (ArrayList<String>) peopleLogo);
						bundle.putStringArrayList("peopleName", (ArrayList<String>) peopleName);
						bundle.putStringArrayList("peopleTime", (ArrayList<String>) peopleTime);
						bundle.putStringArrayList("logoList", (ArrayList<String>) logoList);
						bundle.putStringArrayList("nameList", (ArrayList<String>) nameList);
						bundle.putStringArrayList("timeList", (ArrayList<String>) timeList);
						bundle.putStringArrayList("contentList", (ArrayList<String>) contentList);
						bundle.putStringArrayList("image", (ArrayList<String>) taskDetail.images);
						bundle.putStringArrayList("type", (ArrayList<String>) taskDetail.types);

						openActivity(TransactionCompleteActivity.class, bundle);
					}
				});
				// Tapping the row itself opens that participant's evaluation view, tagged with the
				// transaction-complete status.
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("taskId", taskTypeId);
						bundle.putInt("status", Constant.TASK_DETAIL_STATUS_TRANSATION_COMPLETE);
						bundle.putSerializable("user", taskDetail.evaluationList.get(finalI));
						openActivity(OtherCommentActivity.class, bundle);
					}
				});
				ll_transaction_complete1.addView(view);
			}
		}
	}

	private void addWaitComment() {
		// Builds one row per participant who finished and awaits a comment, in the same way as the
		// evaluation section. A null or empty list hides the body.
		if (taskDetail.completeList == null || taskDetail.completeList.size() == 0) {
			ll_wait_comment1.setVisibility(View.GONE);
		} else {
			ll_wait_comment1.setVisibility(View.VISIBLE);
			ll_wait_comment1.removeAllViews();
			for (int i = 0; i < taskDetail.completeList.size(); i++) {
				View view = LayoutInflater.from(this).inflate(R.layout.add_item_completelist, null);
				ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic3);
				ImageLoader.getInstance().displayImage(taskDetail.completeList.get(i).logo, iv_pic, myApp.options);
				TextView tv_name = (TextView) view.findViewById(R.id.tv_name3);
				tv_name.setText(taskDetail.completeList.get(i).nickName);
				TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
				tv_time.setText(taskDetail.completeList.get(i).date);
				TextView btn6 = (TextView) view.findViewById(R.id.btn6);
				final int finalI = i;
				// The row button opens the comment form for this participant, carrying both the
				// task and the user.
				btn6.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("task", taskDetail.task);
						bundle.putSerializable("user", taskDetail.completeList.get(finalI));
						openActivity(SubmitCommodityCommentActivity.class, bundle);
					}
				});
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("taskId", taskTypeId);
						bundle.putInt("status", Constant.TASK_DETAIL_STATUS_COMMENT);
						bundle.putSerializable("user", taskDetail.completeList.get(finalI));
						openActivity(OtherCommentActivity.class, bundle);
					}
				});
				ll_wait_comment1.addView(view);
			}
		}
	}

	private void addAcceptPerson() {
		// Builds one row per underway participant, each with two actions that go through the
		// confirm dialog. A null or empty list hides the body.
		if (taskDetail.underwayList == null || taskDetail.underwayList.size() == 0) {
			ll_accept_person1.setVisibility(View.GONE);
		} else {
			ll_accept_person1.setVisibility(View.VISIBLE);
			ll_accept_person1.removeAllViews();
			for (int i = 0; i < taskDetail.underwayList.size(); i++) {
				View view = LayoutInflater.from(this).inflate(R.layout.add_item_underwaylist, null);

				ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic2);

				ImageLoader.getInstance().displayImage(taskDetail.underwayList.get(i).logo, iv_pic, myApp.options);
				TextView tv_name = (TextView) view.findViewById(R.id.tv_name2);
				tv_name.setText(taskDetail.underwayList.get(i).nickName);
				TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
				tv_time.setText(taskDetail.underwayList.get(i).date);
				TextView btn = (TextView) view.findViewById(R.id.btn);
				final int finalI = i;
				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tag 2 with this index makes btn_confirm cancel this participant's order.
						tag = 2;
						mPosition = finalI;
						DialogManager.getInstance().showConfirmPay(TaskDetailActivity.this, TaskDetailActivity.this,
								"是否确认取消让" + taskDetail.underwayList.get(finalI).nickName + "接单");
					}
				});
				TextView btn5 = (TextView) view.findViewById(R.id.btn5);
				btn5.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tag 3 with this index makes btn_confirm confirm this participant's
						// completion.
						tag = 3;
						mPosition = finalI;
						DialogManager.getInstance().showConfirmPay(TaskDetailActivity.this, TaskDetailActivity.this, "确认对方已完成任务?");
					}
				});

				ll_accept_person1.addView(view);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("taskId", taskTypeId);
						bundle.putInt("status", Constant.TASK_DETAIL_STATUS_ACCPET_PRESON);
						bundle.putSerializable("user", taskDetail.underwayList.get(finalI));
						openActivity(OtherCommentActivity.class, bundle);
					}
				});
			}
		}
	}

	private void addWaitAcceptOrder() {
		// Builds one row per candidate who joined and awaits the creator's approval. A null or
		// empty list hides the body.
		if (taskDetail.electionList == null || taskDetail.electionList.size() == 0) {
			ll_wait_accept_order1.setVisibility(View.GONE);
		} else {
			ll_wait_accept_order1.setVisibility(View.VISIBLE);
			ll_wait_accept_order1.removeAllViews();
			for (int i = 0; i < taskDetail.electionList.size(); i++) {
				View view = LayoutInflater.from(this).inflate(R.layout.add_item_electionlist, null);

				ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic1);

				ImageLoader.getInstance().displayImage(taskDetail.electionList.get(i).logo, iv_pic, myApp.options);
				TextView tv_name = (TextView) view.findViewById(R.id.tv_name1);
				tv_name.setText(taskDetail.electionList.get(i).nickName);
				TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
				tv_time.setText(taskDetail.electionList.get(i).date);
				TextView tv_let_her_accept = (TextView) view.findViewById(R.id.tv_let_her_accept);
				final int finalI = i;
				tv_let_her_accept.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tag 1 with this index makes btn_confirm approve this candidate.
						tag = 1;
						mPosition = finalI;
						DialogManager.getInstance().showConfirmPay(TaskDetailActivity.this, TaskDetailActivity.this, "确认让对方接单?");
					}
				});
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("taskId", taskTypeId);
						bundle.putInt("status", Constant.TASK_DETAIL_STATUS_WAIT_ACCPET);
						bundle.putSerializable("user", taskDetail.electionList.get(finalI));
						openActivity(OtherCommentActivity.class, bundle);
					}
				});
				ll_wait_accept_order1.addView(view);
			}
		}
	}

	private void addPics() {
		// With no images both picture rows are hidden.
		if (taskDetail.images == null || taskDetail.images.size() == 0) {
			ll_pics1.setVisibility(View.GONE);
			ll_pics2.setVisibility(View.GONE);
		} else {
			// The first five images go to the first row and can be tapped to open the zoom viewer
			// at their own index; later images go to the second row and cannot be tapped. Seven
			// images give five in the first row and two in the second.
			ll_pics1.removeAllViews();
			ll_pics2.removeAllViews();
			for (int i = 0; i < taskDetail.images.size(); i++) {
				ImageView iv = new ImageView(this);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				ImageLoader.getInstance().displayImage(taskDetail.images.get(i), iv, myApp.options);
				iv.setLayoutParams(picParams);
				final int finalI = i;
				if (i < 5) {// 前5张放第一行，可点击查看大图
					ll_pics1.addView(iv);
					iv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putInt("currentPage", finalI);
							bundle.putSerializable("images", (Serializable) taskDetail.images);
							openActivity(ZoomImageActivity.class, bundle);
						}
					});
				} else {// 其余放第二行
					ll_pics2.addView(iv);
				}
			}
		}
	}

	private void addTypeViews() {
		// One bordered, centered label per task type, spaced by typeParams' side margins; no types
		// hides the row.
		if (taskDetail.types == null || taskDetail.types.size() == 0) {
			ll_types.setVisibility(View.GONE);
		} else {
			ll_types.removeAllViews();
			for (int i = 0; i < taskDetail.types.size(); i++) {
				TextView tv = new TextView(this);
				tv.setBackgroundResource(R.drawable.yellow_frame_bg);
				tv.setText(taskDetail.types.get(i));
				tv.setGravity(Gravity.CENTER);
				tv.setPadding(DensityUtils.dp2px(5), DensityUtils.dp2px(5), DensityUtils.dp2px(5), DensityUtils.dp2px(5));

				tv.setTextColor(Color.BLACK);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				tv.setLayoutParams(typeParams);
				ll_types.addView(tv);
			}
		}
	}

	/**
	 * Binds the views, sets every section to expanded, and prepares the three LayoutParams. It
	 * also registers the keyboard detector on the root layout and creates commentsList before any
	 * reply can reach done().
	 */
	private void initViews() {
		setTitleName("任务详情");
		ll_types = (LinearLayout) findViewById(R.id.ll_types);
		ll_pics1 = (LinearLayout) findViewById(R.id.ll_pics1);
		ll_pics2 = (LinearLayout) findViewById(R.id.ll_pics2);
		ll_comments = (LinearLayout) findViewById(R.id.ll_comments);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		iv_pic = (RoundImageViewSize) findViewById(R.id.iv_pic);
		tv_message = (TextView) findViewById(R.id.tv_message);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_end_time = (TextView) findViewById(R.id.tv_end_time);
		tv_begin = (TextView) findViewById(R.id.tv_begin);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_accept_task = (TextView) findViewById(R.id.tv_accept_task);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_create_time = (TextView) findViewById(R.id.tv_create_time);
		tv_praise = (TextView) findViewById(R.id.tv_praise);
		tv_send = (TextView) findViewById(R.id.tv_send);
		tv_comment = (TextView) findViewById(R.id.tv_comment);
		et_comment = (EditText) findViewById(R.id.et_comment);
		ll_wait_accept_order = (LinearLayout) findViewById(R.id.ll_wait_accept_order);
		ll_wait_accept_order1 = (LinearLayout) findViewById(R.id.ll_wait_accept_order1);
		ll_accept_person = (LinearLayout) findViewById(R.id.ll_accept_person);
		ll_accept_person1 = (LinearLayout) findViewById(R.id.ll_accept_person1);
		ll_wait_comment = (LinearLayout) findViewById(R.id.ll_wait_comment);
		ll_wait_comment1 = (LinearLayout) findViewById(R.id.ll_wait_comment1);
		ll_transaction_complete = (LinearLayout) findViewById(R.id.ll_transaction_complete);
		ll_transaction_complete1 = (LinearLayout) findViewById(R.id.ll_transaction_complete1);
		iv_arrow1 = (ImageView) findViewById(R.id.iv_arrow1);
		iv_arrow2 = (ImageView) findViewById(R.id.iv_arrow2);
		iv_arrow3 = (ImageView) findViewById(R.id.iv_arrow3);
		iv_arrow4 = (ImageView) findViewById(R.id.iv_arrow4);

		isLl_wait_accept_order = true;
		isLl_accept_person = true;
		isLl_wait_comment = true;
		isLl_transaction_complete = true;

		ll_wait_accept_order.setOnClickListener(this);
		ll_accept_person.setOnClickListener(this);
		ll_wait_comment.setOnClickListener(this);
		ll_transaction_complete.setOnClickListener(this);
		// With the keyboard up, the field takes all spare width (weight 1, width 0) at a fixed
		// 80dp height with margins on both sides. offParams brings it back to content height with
		// a left margin only.
		onParams = new LinearLayout.LayoutParams(0, DensityUtils.dp2px(80), 1);
		typeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		picParams = new LinearLayout.LayoutParams(DensityUtils.dp2px(60), DensityUtils.dp2px(60));
		picParams.leftMargin = DensityUtils.dp2px(6);
		typeParams.leftMargin = DensityUtils.dp2px(12);
		typeParams.rightMargin = DensityUtils.dp2px(12);
		onParams.leftMargin = DensityUtils.dp2px(12);
		onParams.rightMargin = DensityUtils.dp2px(12);

		offParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		offParams.leftMargin = DensityUtils.dp2px(12);

		RelativeLayout root_layout = (RelativeLayout) findViewById(R.id.root_layout);

		lv_listview = (XFullHeightListView) findViewById(R.id.lv_listview);
		lv_listview.setPullRefreshEnable(true);
		lv_listview.setXListViewListener(this);
		lv_listview.setRefreshTime(getTime());

		tv_accept_task.setOnClickListener(this);
		tv_send.setOnClickListener(this);
		tv_praise.setOnClickListener(this);
		tv_message.setOnClickListener(this);
		// The keyboard threshold is a third of the display height: a 1920px screen gives 640px.
		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		keyHeight = screenHeight / 3;
		root_layout.addOnLayoutChangeListener(this);
		commentsList = new ArrayList<TaskDetail.Comment>();
	}

	/**
	 * Owned by the activity and handed to CommentAdapter, which reads rows from it by position.
	 * Both first-page and load-more replies change this same instance.
	 */
	private List<TaskDetail.Comment> commentsList;
	private LinearLayout ll_comments;

	/**
	 * One handler for the screen's views and for buttons inside dialogs shown by DialogManager;
	 * cases are chosen by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each header click flips its section body between gone and visible, swaps the arrow icon,
		// then inverts the flag.
		case R.id.ll_wait_accept_order:
			if (isLl_wait_accept_order) {
				ll_wait_accept_order1.setVisibility(View.GONE);
				iv_arrow1.setImageResource(R.drawable.arrow_down);
			} else {
				ll_wait_accept_order1.setVisibility(View.VISIBLE);
				iv_arrow1.setImageResource(R.drawable.arrow_up);
			}
			isLl_wait_accept_order = !isLl_wait_accept_order;
			break;
		case R.id.ll_accept_person:
			if (isLl_accept_person) {
				ll_accept_person1.setVisibility(View.GONE);
				iv_arrow2.setImageResource(R.drawable.arrow_down);
			} else {
				ll_accept_person1.setVisibility(View.VISIBLE);
				iv_arrow2.setImageResource(R.drawable.arrow_up);
			}
			isLl_accept_person = !isLl_accept_person;
			break;
		case R.id.ll_wait_comment:
			if (isLl_wait_comment) {
				ll_wait_comment1.setVisibility(View.GONE);
				iv_arrow3.setImageResource(R.drawable.arrow_down);
			} else {
				ll_wait_comment1.setVisibility(View.VISIBLE);
				iv_arrow3.setImageResource(R.drawable.arrow_up);
			}
			isLl_wait_comment = !isLl_wait_comment;
			break;
		case R.id.ll_transaction_complete:
			if (isLl_transaction_complete) {
				ll_transaction_complete1.setVisibility(View.GONE);
				iv_arrow4.setImageResource(R.drawable.arrow_down);
			} else {
				ll_transaction_complete1.setVisibility(View.VISIBLE);
				iv_arrow4.setImageResource(R.drawable.arrow_up);
			}
			isLl_transaction_complete = !isLl_transaction_complete;
			break;
		case R.id.tv_message: {
			Map<String, String> params3 = new LinkedHashMap<String, String>();
			params3.put("taskId", taskTypeId);
			params3.put("userkey", myApp.getLoginUser().userkey);
			params3.put("taskType", "2");
			// isPraise 2 点踩 1 点赞
			params3.put("isPraise", "2");
			httpRequest.postMap("https://server.taskhub.example/app/task/addTaskPraise.json", this, params3, ConstantKeys.person_stamp, false);
			break;
		}
		case R.id.tv_praise: {
			Map<String, String> params2 = new LinkedHashMap<String, String>();
			params2.put("taskId", taskTypeId);
			params2.put("userkey", myApp.getLoginUser().userkey);
			params2.put("taskType", "2");
			// isPraise 2 点踩 1 点赞
			params2.put("isPraise", "1");
			httpRequest.postMap("https://server.taskhub.example/app/task/addTaskPraise.json", this, params2, ConstantKeys.person_priase, false);
			break;
		}
		// Joining sends a request; the reply (ACCEPT_TASK) shows a notice and reloads the task.
		case R.id.tv_accept_task: {
			Map<String, String> params1 = new LinkedHashMap<String, String>();
			params1.put("taskId", taskTypeId);
			params1.put("userkey", myApp.getLoginUser().userkey);
			params1.put("taskType", "2");
			httpRequest.postMap("https://server.taskhub.example/app/task/electionTask.json", this, params1, ConstantKeys.ACCEPT_TASK, true);
			break;
		}
		// Dismisses the shared dialog and sends the request that the last handler chose through
		// tag. Cases 1 to 3 read the row at mPosition from the currently loaded taskDetail.
		case R.id.btn_confirm:
			switch (tag) {
			case 0:// 直接结算
				DialogManager.getInstance().disMissDialog();
				Map<String, String> params = new LinkedHashMap<String, String>();
				params.put("userkey", myApp.getLoginUser().userkey);
				params.put("taskId", taskTypeId);
				httpRequest.postMap("https://server.taskhub.example/app/task/taskClearing.json", this, params, ConstantKeys.task_balance, true);
				break;
			case 1:// 接单确认
				DialogManager.getInstance().disMissDialog();
				Map<String, String> params2 = new LinkedHashMap<String, String>();
				params2.put("userkey", taskDetail.electionList.get(mPosition).userkey);
				params2.put("taskId", taskTypeId);
				params2.put("createUserKey", myApp.getLoginUser().userkey);
				httpRequest.postMap("https://server.taskhub.example/app/task/reviewTaskElectionUser.json", this, params2, ConstantKeys.CHOOSE_USER, true);
				break;
			case 2:// 取消接单
				DialogManager.getInstance().disMissDialog();
				Map<String, String> params3 = new LinkedHashMap<String, String>();
				params3.put("userkey", taskDetail.underwayList.get(mPosition).userkey);
				params3.put("taskId", taskTypeId);
				params3.put("taskType", "2");
				params3.put("createUserKey", myApp.getLoginUser().userkey);
				httpRequest.postMap("https://server.taskhub.example/app/task/createCancelTask.json", this, params3, ConstantKeys.ISSUE_PERSON_CANCEL_TASK, true);
				break;
			case 3:// 完成任务确认
				DialogManager.getInstance().disMissDialog();
				Map<String, String> params4 = new LinkedHashMap<String, String>();
				params4.put("userkey", taskDetail.underwayList.get(mPosition).userkey);
				params4.put("taskId", taskTypeId);
				params4.put("createUserKey", myApp.getLoginUser().userkey);
				httpRequest.postMap("https://server.taskhub.example/app/task/reviewTaskUnderwayUser.json", this, params4, ConstantKeys.ISSUE_PERSON_COMFIRM_COMPLETED_TASK, true);
				break;
			case 5:// 取消接单确认
				DialogManager.getInstance().disMissDialog();
				Map<String, String> params5 = new LinkedHashMap<String, String>();
				params5.put("taskId", taskTypeId);
				params5.put("userkey", myApp.getLoginUser().userkey);
				params5.put("taskType", "2");
				httpRequest.postMap("https://server.taskhub.example/app/task/receiveCancelTask.json", this, params5, ConstantKeys.USER_CANCEL_ORDER, true);
				break;
			default:
				break;
			}
			break;
		case R.id.tv_send:
			// The text is trimmed, so input made only of spaces counts as empty and is rejected
			// with a toast without sending anything. On success done() clears the field and
			// reloads.
			String comment = et_comment.getText().toString().trim();
			if (TextUtils.isEmpty(comment)) {
				ToastUtil.showLong(this, "评论内容不能为空");
				return;
			}
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("taskId", taskTypeId);
			params.put("userkey", myApp.getLoginUser().userkey);
			params.put("taskType", "2");
			params.put("content", comment);
			httpRequest.postMap("https://server.taskhub.example/app/task/addComment.json", this, params, ConstantKeys.ADD_TASK_COMMENT, true);
			break;
		// Shares a webpage to a WeChat chat. The thumbnail is the drawable converted to bytes by
		// Util.bmpToByteArray, and the transaction id is "webpage" followed by the current time in
		// milliseconds.
		case R.id.tv_wechat:
			DialogManager.getInstance().disMissDialog();
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = "http://www.taskhub.example/pbsfront/";
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = "今早没吃饭";
			msg.description = "测试分享的内容2016年3/2";
			Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.check_code_bg);
			msg.thumbData = Util.bmpToByteArray(thumb, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			// 发送给好友
			req.scene = SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
			break;
		// Same as the chat share, but aimed at the WeChat timeline and with no description.
		case R.id.tv_wechat_circle:
			DialogManager.getInstance().disMissDialog();
			WXWebpageObject webpage1 = new WXWebpageObject();
			webpage1.webpageUrl = "http://www.taskhub.example/pbsfront/";
			WXMediaMessage msg1 = new WXMediaMessage(webpage1);
			msg1.title = "朋友圈测试";
			Bitmap thumb1 = BitmapFactory.decodeResource(getResources(), R.drawable.check_code_bg);
			msg1.thumbData = Util.bmpToByteArray(thumb1, true);

			SendMessageToWX.Req req1 = new SendMessageToWX.Req();
			req1.transaction = buildTransaction("webpage");
			req1.message = msg1;
			// 分享到朋友圈
			req1.scene = SendMessageToWX.Req.WXSceneTimeline;
			api.sendReq(req1);
			break;
		// checkEnvironment(true) may itself show a download prompt and throws WeiboShareException
		// on failure; the exception is shown in a toast. A client whose supported API level is at
		// least 10351 gets the multi-message request, and lower levels get the single-message
		// request.
		case R.id.tv_sina_weibo:
			try {
				// 检查微博客户端环境是否正常，如未安装微博，弹出对话框询问用户下载微博客户端
				if (mWeiboShareAPI.checkEnvironment(true)) {
					mWeiboShareAPI.registerApp(); // 将应用注册到微博客户端
					// 获取当前微博开放平台支持的微博客户端版本信息
					if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
						int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
						if (supportApi >= 10351) {
							sendMultiMessage();

						} else {
							sendSingleMessage();
						}
					} else {
						Toast.makeText(this, "微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (WeiboShareException e) {
				e.printStackTrace();
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
			// The share dialog is dismissed on every path, including after an exception.
			DialogManager.getInstance().disMissDialog();
			break;
		// Showing the dialog before setting tag works because btn_confirm is only read when the
		// user taps it later.
		case R.id.tv_right:// 直接清算
			DialogManager.getInstance().showConfirmPay(this, this, "确定要清算任务吗？");
			tag = 0;
			break;
		// The share dialog's WeChat and Weibo buttons come back into this method as tv_wechat,
		// tv_wechat_circle and tv_sina_weibo.
		case R.id.ib_right:// 顶部右侧分享按钮
			DialogManager.getInstance().showShareDialog(this, this);
			break;
		default:
			break;
		}
	}

	/**
	 * Wraps the webpage object in a single-media message for clients below the multi-message
	 * threshold. The transaction string is the current time in milliseconds.
	 */
	private void sendSingleMessage() {
		// 1. 初始化微博的分享消息
		WeiboMessage weiboMessage = new WeiboMessage();
		weiboMessage.mediaObject = getWebpageObj();

		// 2. 初始化从第三方到微博的消息请求
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest(request);
	}

	/**
	 * Same request as sendSingleMessage, but in the multi-message form used when the client's API
	 * level meets the threshold.
	 */
	private void sendMultiMessage() {
		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.mediaObject = getWebpageObj();
		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage; // 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest(request);
	}

	/**
	 * 创建多媒体（网页）消息对象。
	 * 
	 * @return 多媒体（网页）消息对象。
	 */
	private WebpageObject getWebpageObj() {
		// Builds a fresh object on each call: a new GUID as its identifier, the add_pic drawable
		// as thumbnail, and sina_url as the link, which is null if the version reply has not been
		// parsed yet.
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.title = "1111";
		mediaObject.description = "22222";
		mediaObject.identify = Utility.generateGUID();
		final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.add_pic);
		// 设置 Bitmap 类型的缩略图到网页对象里
		mediaObject.setThumbImage(bitmap);
		mediaObject.actionUrl = sina_url;
		mediaObject.defaultText = "Webpage 默认文案";
		return mediaObject;
	}

	/**
	 * A drop of the root's bottom edge by more than keyHeight means the keyboard opened, and a
	 * rise by the same amount means it closed. Zero values, as on the first layout, are ignored.
	 * With keyHeight 640, a bottom going from 1920 to 1000 (920 > 640) switches to comment mode.
	 */
	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

		if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > keyHeight) {
			// Posting with a 50ms delay makes the layout change run after the current layout pass
			// rather than inside it. Keyboard up widens the comment field, hides praise and tread,
			// and shows send.
			v.postDelayed(new Runnable() {
				@Override
				public void run() {
					et_comment.setLayoutParams(onParams);
					tv_message.setVisibility(View.GONE);
					tv_praise.setVisibility(View.GONE);
					tv_send.setVisibility(View.VISIBLE);
				}
			}, 50);
		} else if (oldBottom != 0 && bottom != 0 && bottom - oldBottom > keyHeight) {
			// Keyboard down undoes the change: the field shrinks back and the praise and tread
			// buttons replace send.
			v.postDelayed(new Runnable() {

				@Override
				public void run() {
					et_comment.setLayoutParams(offParams);
					tv_message.setVisibility(View.VISIBLE);
					tv_praise.setVisibility(View.VISIBLE);
					tv_send.setVisibility(View.GONE);
				}
			}, 50);
		}
	}

	/**
	 * Prefixes the type to the current time in milliseconds, e.g. "webpage" followed by the
	 * digits; with a null type only the digits are returned.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Weibo share results are shown only as a toast with the error code and message.
	 */
	@Override
	public void onResponse(BaseResponse baseResponse) {
		ToastUtil.showLong(this, baseResponse.errCode + "--" + baseResponse.errMsg);
	}

	/**
	 * The Weibo client returns to this activity with a new intent, and its result is read from
	 * that intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	/**
	 * On ACTION_DOWN it hides the keyboard when isShouldHideInput says the touch fell outside the
	 * focused bottom area, then dispatches normally. Other actions go first to the window's views
	 * and, if none handles them, to onTouchEvent.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 获得当前得到焦点的View
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	public boolean isShouldHideInput(View v, MotionEvent event) {
		// Only a focused view with id ll_bottom can trigger hiding; any other focus, or none,
		// returns false.
		if (v != null && (v.getId() == R.id.ll_bottom)) {
			int[] leftTop = { 0, 0 };
			// 获取底部输入区域当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// The bounds come from getLocationInWindow and are compared against window-relative
			// touch coordinates. The comparisons are strict, so a touch exactly on an edge counts
			// as outside. For a bar at top 1800, 120px high, a touch at y 1850 is inside and the
			// keyboard stays.
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				// 点击的是输入区域，不隐藏键盘
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Binds one comment row: the author's avatar through ImageLoader, then name, text and time.
	 */
	class CommentAdapter extends BaseCommonAdapter {
		public CommentAdapter(Context context, List mDatas, int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(ViewHolder helper, Object item, int position) {
			// Reads from commentsList by position rather than from item; done() passes this same
			// list to the constructor, so the two always agree.
			TaskDetail.Comment comment = commentsList.get(position);
			RoundImageViewSize img = (RoundImageViewSize) helper.getView(R.id.iv_image);
			ImageLoader.getInstance().displayImage(comment.commentUser.getLogo(), img, myApp.options);
			TextView tv_comment_name = (TextView) helper.getView(R.id.tv_comment_name);
			TextView tv_comment_content = (TextView) helper.getView(R.id.tv_comment_content);
			TextView tv_time = (TextView) helper.getView(R.id.tv_time);
			tv_comment_name.setText(comment.commentUser.getNickName());
			tv_comment_content.setText(comment.content);
			tv_time.setText(comment.createDate);
		}
	}

	/**
	 * Time stamp for the list header, formatted as month-day hour:minute with the CHINA locale.
	 */
	private String getTime() {
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
	}

	/**
	 * A pull-refresh asks for the first page again under the my_common code, so done() empties and
	 * refills the list.
	 */
	@Override
	public void onRefresh() {
		currentPage = 1;
		Map<String, String> params1 = new LinkedHashMap<String, String>();
		params1.put("taskId", taskTypeId);
		params1.put("pageno", "" + currentPage);
		httpRequest.postMap("https://server.taskhub.example/app/task/getTaskComment.json", this, params1, ConstantKeys.my_common, true);
	}

	/**
	 * The page number is raised before the request, so after the first page the next call asks for
	 * page 2. Its reply is appended under my_common_load_more.
	 */
	@Override
	public void onLoadMore() {
		currentPage++;
		Map<String, String> params1 = new LinkedHashMap<String, String>();
		params1.put("taskId", taskTypeId);
		params1.put("pageno", "" + currentPage);
		httpRequest.postMap("https://server.taskhub.example/app/task/getTaskComment.json", this, params1, ConstantKeys.my_common_load_more, true);
	}
}
