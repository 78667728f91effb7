/*
 * Shows a finished task's details. Building the content view inflates the layout, binds every
 * widget and at once posts two requests: one for the logged-in user's profile and one for the task
 * detail keyed by the "taskId" argument. Both replies come back through done, which picks its
 * branch by request code and fills the views. The task-detail branch reads the same response
 * twice, once through Gson into PersonTaskDetail for the single-value fields and once as a raw
 * JSONObject for the types, images and comments arrays. Widgets must be bound before requestData
 * runs, because done writes into them.
 */
package com.bm.xiaoyuan.fragment.acceptorder;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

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
 * 已完成
 */
public class AcceptOrderCompleteFragment extends BaseFragment {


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
	private Bundle bundle;
	private PersonMessage personMessage;
	/**
	 * Static, so these three values are shared by every instance of this class and hold whatever
	 * the latest task-detail response set.
	 */
	private static String isPraise;
	private static int priase;
	private static int message;
	private PersonTaskDetail personTaskDetail;
	/**
	 * Rebuilt from the "types" array on each task-detail response and handed straight to the
	 * grid's adapter.
	 */
	private List<String> typeList;
	private GridView task_type;
	private GridView task_image; 
	private List<String> taskImageList;
	private ScrollListView lv_listview;
	/**
	 * Filled from the "comments" array; the list adapter's rows read from this field by position.
	 */
	private List<PersonCommentsItem> comments;

	@Override
	public void setTitleData() {
	}

	@Override
	public View getContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fg_acceptorder_completed, null);
		// requestData reads "taskId" from these arguments, so the fragment must be created with a
		// bundle holding that key.
		bundle=getArguments();
		iv_pic = (RoundImageView) view.findViewById(R.id.iv_pic);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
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
		// Runs only after every findViewById call, so done always finds its target views bound; a
		// request is sent each time the content view is built.
		requestData();
		return view;
	}

	/**
	 * Sends two separate posts with this fragment as callback. done tells the replies apart by
	 * request code (person_message or person_task_detail), not by the order they arrive.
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
		// Request codes other than the two listed fall through the switch and are ignored.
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
				// Keeps only the first ten characters of the start and end date text. A value
				// shorter than ten characters throws StringIndexOutOfBoundsException, which the
				// try below does not cover.
				tv_begin.setText("开始："+personTaskDetail.getTask().getStartDate().toString().substring(0, 10));
				tv_stop.setText("截止："+personTaskDetail.getTask().getEndDate().toString().substring(0, 10));
				tv_title_name.setText(personTaskDetail.getTask().getTaskName());
				tv_content.setText(personTaskDetail.getTask().getContent());
				isPraise = personTaskDetail.getIsPraise();
				// Counts arrive as strings and go through Integer.parseInt, so an empty or
				// non-numeric count throws NumberFormatException before any list is built. Each
				// count is shown with a trailing "+", e.g. "12" shows as 12+.
				priase = Integer.parseInt(personTaskDetail.getPraiseCount());
				message = Integer.parseInt(personTaskDetail.getTreadCount());
				tv_comment.setText(personTaskDetail.getCommentCount() + "+");
				tv_praise.setText(priase + "+");
				tv_message.setText(message + "+");

				// Only JSONException is caught. If a key is missing, getJSONArray throws and every
				// later list is skipped, e.g. a missing "images" also leaves the comments unbuilt.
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
						// Each element is turned back into its JSON text and parsed by Gson into a
						// PersonCommentsItem.
						PersonCommentsItem personCommentsItem = gson.fromJson(comm.getString(i), PersonCommentsItem.class);
						comments.add(personCommentsItem);
					}
					// The header gets the count in parentheses only when there is at least one
					// comment, e.g. three comments give "任务评论 (3)". An empty list shows the bare
					// label.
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
							// Row data is looked up in the comments field by position rather than
							// taken from item. The adapter was given that same list, so the two
							// agree while the list is unchanged.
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
		}
	}
}
