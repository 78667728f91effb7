/*
 * Shows the detail of one accepted task that is awaiting confirmation, in read-only form.
 * getContentView binds the views and then calls requestData, which posts twice: once for the
 * logged-in user's profile and once for the detail of the task named by the "taskId" argument.
 * Both results return through done, which switches on the request code to fill the header, counts,
 * type grid, image grid and comment list.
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

public class AcceptOrderUnConfirmFragment extends BaseFragment
{
	// 评论数据
	private List<PersonCommentsItem> comments;
	
	/**
	 * Static fields, shared by all instances of this class and replaced on each task-detail
	 * response; priase is the praise count and message the tread count, both parsed to int.
	 */
	private static int message, priase;
	/**
	 * Set from the task-detail response.
	 */
	private static String isPraise;
	// 控件对象
	private RoundImageView iv_pic;
	private TextView tv_name;
	private TextView tv_money;
	private TextView tv_create_time;
	private TextView tv_begin;
	private TextView tv_stop;
	private TextView tv_title_name;
	private TextView tv_content;
	private GridView task_image, task_type;
	private TextView tv_comment;
	private TextView tv_praise;
	private TextView tv_message;
	private TextView comment_count;
	private ScrollListView lv_listview;
	// Bean对象
	private PersonMessage personMessage;
	/**
	 * Null until the detail response has been handled in done.
	 */
	private PersonTaskDetail personTaskDetail;
	// 数据
	private List<String> taskImageList;
	// 数据
	private List<String> typeList;
	/**
	 * Holds the fragment arguments; requestData reads "taskId" from it.
	 */
	private Bundle bundle;
	
	@Override
	public View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fg_acceptorder_confirming, null);
		bundle = getArguments();
		
		iv_pic = (RoundImageView)view.findViewById(R.id.iv_pic);
		tv_name = (TextView)view.findViewById(R.id.tv_name);
		tv_money = (TextView)view.findViewById(R.id.tv_money);
		tv_create_time = (TextView)view.findViewById(R.id.tv_create_time);
		tv_begin = (TextView)view.findViewById(R.id.tv_begin);
		tv_stop = (TextView)view.findViewById(R.id.tv_stop);
		tv_title_name = (TextView)view.findViewById(R.id.tv_title_name);
		tv_content = (TextView)view.findViewById(R.id.tv_content);
		tv_comment = (TextView)view.findViewById(R.id.tv_comment);
		tv_praise = (TextView)view.findViewById(R.id.tv_praise);
		tv_message = (TextView)view.findViewById(R.id.tv_message);
		comment_count = (TextView)view.findViewById(R.id.comment_count);
		task_type = (GridView)view.findViewById(R.id.task_type);
		task_image = (GridView)view.findViewById(R.id.task_image);
		lv_listview = (ScrollListView)view.findViewById(R.id.lv_listview);
		
		// Called last so that every view field is already bound when done fills them in.
		requestData();
		return view;
	}
	
	@Override
	public void setTitleData()
	{
		
	}
	
	@Override
	protected void initData(Bundle savedInstanceState)
	{
		
	}
	
	/**
	 * The two posts are independent and carry different request codes, which is how done separates
	 * their results.
	 */
	public void requestData()
	{
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("userkey", myApp.getLoginUser().userkey);
		httpRequest.postMap("https://server.example/app/user/getUserInfo.json", this, params, ConstantKeys.person_message, false);
		
		Map<String, String> params1 = new LinkedHashMap<String, String>();
		params1.put("userkey", myApp.getLoginUser().userkey);
		// getString gives null when the arguments carry no "taskId".
		params1.put("taskId", bundle.getString("taskId"));
		httpRequest.postMap("https://server.example/app/task/getIndividualTaskDetail.json", this, params1, ConstantKeys.person_task_detail, true);
	}
	
	@Override
	public void done(String msg, int requestCode, String result)
	{
		// Any other request code leaves the screen untouched.
		switch (requestCode)
		{
			case ConstantKeys.person_message:
				personMessage = gson.fromJson(result, PersonMessage.class);
				ImageLoader.getInstance().displayImage(personMessage.getLogo(), iv_pic, myApp.options);
				tv_name.setText(personMessage.getName());
				break;
			case ConstantKeys.person_task_detail:
				personTaskDetail = gson.fromJson(result, PersonTaskDetail.class);
				
				tv_money.setText(personTaskDetail.getTask().getMoney());
				tv_create_time.setText(personTaskDetail.getTask().getCreateDate());
				// Keeps the first ten characters of the date string; text shorter than ten
				// characters throws StringIndexOutOfBoundsException.
				tv_begin.setText("开始：" + personTaskDetail.getTask().getStartDate().toString().substring(0, 10));
				tv_stop.setText("截止：" + personTaskDetail.getTask().getEndDate().toString().substring(0, 10));
				tv_title_name.setText(personTaskDetail.getTask().getTaskName());
				tv_content.setText(personTaskDetail.getTask().getContent());
				
				isPraise = personTaskDetail.getIsPraise();
				// A null or non-numeric count makes parseInt throw NumberFormatException, which
				// aborts the rest of this case.
				priase = Integer.parseInt(personTaskDetail.getPraiseCount());
				message = Integer.parseInt(personTaskDetail.getTreadCount());
				
				// The counts are shown with a trailing "+", so a tread count of 5 becomes "5+".
				tv_comment.setText(personTaskDetail.getCommentCount() + "+");
				tv_praise.setText(priase + "+");
				tv_message.setText(message + "+");
				
				try
				{
					// The raw result is parsed a second time with org.json to pull out the types,
					// images and comments arrays; a missing or non-array key throws JSONException.
					JSONObject obj = new JSONObject(result);
					Log.e("TaskDetail", result);
					JSONArray array = obj.getJSONArray("types");
					
					typeList = new ArrayList<String>();
					for (int i = 0; i < array.length(); i++)
					{
						typeList.add(array.getString(i));
					}
					task_type.setAdapter(new PersonTaskTypeAdapter(typeList, getActivity()));
					
					JSONArray imageArray = obj.getJSONArray("images");
					
					taskImageList = new ArrayList<String>();
					for (int i = 0; i < imageArray.length(); i++)
					{
						taskImageList.add(imageArray.getString(i));
					}
					task_image.setAdapter(new PersonTaskImageAdapter(taskImageList, getActivity()));
					
					JSONArray commentArray = obj.getJSONArray("comments");
					comments = new ArrayList<PersonCommentsItem>();
					for (int i = 0; i < commentArray.length(); i++)
					{
						// Each comment is taken as a JSON string and mapped to PersonCommentsItem
						// by gson.
						PersonCommentsItem personCommentsItem = gson.fromJson(commentArray.getString(i),
								PersonCommentsItem.class);
						comments.add(personCommentsItem);
					}
					
					// The count in brackets appears only for a non-empty list: 2 comments give
					// "任务评论 (2)", none gives "任务评论".
					if (comments.size() > 0)
					{
						comment_count.setText("任务评论 (" + comments.size() + ")");
					}
					else
					{
						comment_count.setText("任务评论");
					}
					
					lv_listview.setAdapter(new BaseCommonAdapter<PersonCommentsItem>(getActivity(), comments,
							R.layout.layout_item_taskdetail_comment)
					{
						@Override
						public void convert(ViewHolder helper, PersonCommentsItem item, int position)
						{
							ImageView iv_image = (ImageView)helper.getView(R.id.iv_image);
							TextView tv_comment_name = (TextView)helper.getView(R.id.tv_comment_name);
							TextView tv_comment_content = (TextView)helper.getView(R.id.tv_comment_content);
							TextView tv_time = (TextView)helper.getView(R.id.tv_time);
							
							// Looks each row up in comments by position; this is the same list
							// passed to the adapter, so it matches item.
							ImageLoader.getInstance().displayImage(comments.get(position).getCommentUser().getLogo(),
									iv_image, myApp.options);
							tv_comment_name.setText(comments.get(position).getCommentUser().getNickName());
							tv_comment_content.setText(comments.get(position).getContent());
							tv_time.setText(comments.get(position).getCreateDate());
						}
					});
				}
				catch (JSONException e)
				{
					// The error is only printed; text already set stays, and any grid or list not
					// yet reached keeps no adapter.
					e.printStackTrace();
				}
				break;
		}
	}
	
}
