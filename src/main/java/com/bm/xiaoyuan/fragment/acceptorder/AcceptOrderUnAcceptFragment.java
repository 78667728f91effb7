/*
 * Shows a task that is waiting to be accepted and lets the user withdraw from it. Building the
 * content view binds the widgets and posts two requests, one for the user profile and one for the
 * task detail of the "taskId" argument. done fills the views from each reply according to its
 * request code. The task-detail branch also decides whether the cancel button and people area
 * appear, and whether the button gets this fragment as its click listener. A click posts a cancel
 * request carrying the task id, the user key and the "type" argument, and its reply comes back to
 * done, which shows a toast.
 */
package com.bm.xiaoyuan.fragment.acceptorder;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.app.ConstantKeys;
import com.bm.xiaoyuan.adapter.PersonTaskImageAdapter;
import com.bm.xiaoyuan.adapter.PersonTaskTypeAdapter;
import com.bm.xiaoyuan.base.BaseCommonAdapter;
import com.bm.xiaoyuan.base.BaseFragment;
import com.bm.xiaoyuan.base.ViewHolder;
import com.bm.xiaoyuan.bean.PersonCommentsItem;
import com.bm.xiaoyuan.bean.PersonMessage;
import com.bm.xiaoyuan.bean.PersonTaskDetail;
import com.bm.xiaoyuan.widget.RoundImageView;
import com.bm.xiaoyuan.widget.ScrollListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待接单
 */
public class AcceptOrderUnAcceptFragment extends BaseFragment implements View.OnClickListener {


	private RoundImageView iv_pic;
	private TextView tv_name;
	private TextView tv_money;
	private TextView tv_create_time;
	private TextView tv_begin;
	private TextView tv_stop;
	private TextView tv_title_name;
	private TextView tv_content;
	private TextView tv_comment;
	private TextView tv_praise;
	private TextView tv_message;
	private TextView comment_count;
	/**
	 * Declared as a TextView but used as the cancel button; it only responds to taps after done
	 * has attached this fragment as its listener.
	 */
	private TextView btn_cancel;
	private Bundle bundle;
	private PersonMessage personMessage;
	/**
	 * Static, so these values are shared by every instance of this class and keep the values from
	 * the latest task-detail response.
	 */
	private static String isPraise;
	private static int priase;
	private static int message;
	private PersonTaskDetail personTaskDetail;
	private List<String> typeList;
	private GridView task_type;
	private GridView task_image; 
	private List<String> taskImageList;
	private ScrollListView lv_listview;
	private List<PersonCommentsItem> comments;
	/**
	 * Shown together with btn_cancel, on the same creator check.
	 */
	private LinearLayout people_layout;

	@Override
	public void setTitleData() {
	}

	@Override
	public View getContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fg_acceptorder_unaccept, null);
		// Must hold "taskId" for requestData and onClick, and "type" for the taskType that onClick
		// sends.
		bundle=getArguments();
		iv_pic = (RoundImageView) view.findViewById(R.id.iv_pic);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
		tv_money = (TextView) view.findViewById(R.id.tv_money);
		tv_create_time = (TextView) view.findViewById(R.id.tv_create_time);
		tv_begin = (TextView) view.findViewById(R.id.tv_begin);
		tv_stop = (TextView) view.findViewById(R.id.tv_stop);
		tv_title_name = (TextView) view.findViewById(R.id.tv_title_name);
		tv_content = (TextView) view.findViewById(R.id.tv_content);
		tv_comment = (TextView) view.findViewById(R.id.tv_comment);
		tv_praise = (TextView) view.findViewById(R.id.tv_praise);
		tv_message = (TextView) view.findViewById(R.id.tv_message);
		comment_count = (TextView) view.findViewById(R.id.comment_count);
		task_type = (GridView) view.findViewById(R.id.task_type);
		task_image = (GridView) view.findViewById(R.id.task_image);
		lv_listview = (ScrollListView)view.findViewById(R.id.lv_listview);
		people_layout = (LinearLayout) view.findViewById(R.id.people_layout);
		// Runs after all widgets are bound, because done writes into them when the replies arrive.
		requestData();
		return view;
	}

	/**
	 * Two independent posts with this fragment as callback; their replies are matched in done by
	 * request code, not by arrival order.
	 */
	public void requestData() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("userkey", myApp.getLoginUser().userkey);
		httpRequest.postMap("https://api.example/app/user/getUserInfo.json",this, params, ConstantKeys.person_message, false);
		Map<String, String> params2 = new LinkedHashMap<String, String>();
		params2.put("userkey", myApp.getLoginUser().userkey);
		params2.put("taskId", bundle.getString("taskId"));
		httpRequest.postMap("https://api.example/app/task/getIndividualTaskDetail.json",
				this, params2, ConstantKeys.person_task_detail, true);

	}
	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	@Override
	public void done(String msg, int requestCode, String response) {
		// Handles the profile, task-detail and cancel replies. Any other code is ignored.
		switch (requestCode) {
		case ConstantKeys.person_message://头像
			personMessage = gson.fromJson(response, PersonMessage.class);
			ImageLoader.getInstance().displayImage(personMessage.getLogo(),
					iv_pic, myApp.options);
			tv_name.setText(personMessage.getName());
			break;
			case ConstantKeys.person_task_detail:
				personTaskDetail = gson.fromJson(response,PersonTaskDetail.class);
				tv_money.setText(personTaskDetail.getTask().getMoney());
				tv_create_time.setText(personTaskDetail.getTask().getCreateDate());
				// substring(0, 10) keeps the first ten characters of each date text. Shorter text
				// throws StringIndexOutOfBoundsException outside the try block.
				tv_begin.setText("开始："+personTaskDetail.getTask().getStartDate().toString().substring(0, 10));
				tv_stop.setText("截止："+personTaskDetail.getTask().getEndDate().toString().substring(0, 10));
			tv_title_name.setText(personTaskDetail.getTask().getTaskName());
			tv_content.setText(personTaskDetail.getTask().getContent());
			isPraise = personTaskDetail.getIsPraise();
			// Integer.parseInt needs a numeric string. An empty or non-numeric count throws
			// NumberFormatException here, before visibility and lists are set.
			priase = Integer.parseInt(personTaskDetail.getPraiseCount());
			message = Integer.parseInt(personTaskDetail.getTreadCount());
			tv_comment.setText(personTaskDetail.getCommentCount() + "+");
			tv_praise.setText(priase + "+");
			tv_message.setText(message + "+");
				Log.e("TaskDetail22", personTaskDetail.isCreateTaskUser()+"");
				// Cancel button and people area are shown only to users who did not create the task
				if(personTaskDetail.isCreateTaskUser()==false) {
					// These views are only ever set to VISIBLE here. For the task's creator they
					// keep whatever visibility the layout gives them.
					btn_cancel.setVisibility(View.VISIBLE);
					people_layout.setVisibility(View.VISIBLE);
				}
				// The listener is attached only when the status is exactly the string "2". The
				// literal-first equals also handles a null status. For any other status the button
				// can be visible yet a tap sends nothing.
				if("2".equals(personTaskDetail.getTaskVsUserStatus())){
					btn_cancel.setOnClickListener(this);
				}
			// Only JSONException is caught. A missing "types", "images" or "comments" key aborts
			// that list and every list after it.
			try {
				JSONObject obj = new JSONObject(response);
				Log.e("TaskDetail",response);
				JSONArray array=obj.getJSONArray("types");
				typeList = new ArrayList<String>();
				for (int i = 0; i < array.length(); i++) {
					typeList.add(array.getString(i));
				}
				task_type.setAdapter(new PersonTaskTypeAdapter(typeList, getActivity()));// 动态修改

				JSONArray images=obj.getJSONArray("images");
				taskImageList = new ArrayList<String>();
				for (int i = 0; i < images.length(); i++) {
					taskImageList.add(images.getString(i));
				}
				task_image.setAdapter(new PersonTaskImageAdapter(taskImageList, getActivity()));

				JSONArray comm = obj.getJSONArray("comments");
				comments = new ArrayList<PersonCommentsItem>();
				for (int i = 0; i < comm.length(); i++) {
					PersonCommentsItem personCommentsItem = gson.fromJson(comm.getString(i), PersonCommentsItem.class);
					comments.add(personCommentsItem);
				}
				// The count appears in parentheses only for a non-empty list, e.g. two comments
				// give "任务评论 (2)". Otherwise the bare label is shown.
				if(comments.size()>0){
					comment_count.setText("任务评论 ("+comments.size()+")");
				}else {
					comment_count.setText("任务评论");
				}
				lv_listview.setAdapter(new BaseCommonAdapter<PersonCommentsItem>(
						getActivity(), comments,
						R.layout.layout_item_taskdetail_comment) {
					@Override
					public void convert(ViewHolder helper,PersonCommentsItem item, int position) {
						ImageView iv_image = (ImageView) helper.getView(R.id.iv_image);
						TextView tv_comment_name = (TextView) helper.getView(R.id.tv_comment_name);
						TextView tv_comment_content = (TextView) helper.getView(R.id.tv_comment_content);
						TextView tv_time = (TextView) helper.getView(R.id.tv_time);
						// Reads the row from the comments field by position, the same list the
						// adapter was built with, rather than from item.
						ImageLoader.getInstance().displayImage(comments.get(position).getCommentUser().getLogo(),iv_image, myApp.options);
						tv_comment_name.setText(comments.get(position).getCommentUser().getNickName());
						tv_comment_content.setText(comments.get(position).getContent());
						tv_time.setText(comments.get(position).getCreateDate());
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
				break;
		case ConstantKeys.cancel_taking_order:
			// The toast is shown whenever a reply with this code reaches done. The response text
			// is not inspected and the task views are not reloaded.
			Toast.makeText(getActivity(),"取消接单成功",Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// btn_cancel is the only view handled. It gets this listener only through done's status
		// "2" check, so a click here means that status was seen.
		switch (v.getId()){
			case R.id.btn_cancel:
				Map<String, String> params = new LinkedHashMap<String, String>();
				params.put("taskId", bundle.getString("taskId"));
				params.put("userkey",myApp.getLoginUser().userkey);
				// taskType comes from the "type" argument rather than the task-detail reply.
				// Bundle.getString gives null if the key is missing.
				params.put("taskType", bundle.getString("type"));
				httpRequest.postMap("https://api.example/app/task/receiveCancelTask.json",
						this, params, ConstantKeys.cancel_taking_order, false);
		}
	}
}
