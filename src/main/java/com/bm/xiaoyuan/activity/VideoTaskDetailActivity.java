/*
 * Shows one company task and lets the user take it or carry on with it. The task id comes from the
 * intent. Every onStart posts a detail request, and done fills in the title, texts, status, button
 * and thumbnail row from the parsed CompanyTask. The button either opens the type-specific task
 * screen directly, for a task the user already has in progress, or posts an accept request. The
 * reply to that request also arrives in done, which then opens the same screen. companyTask is
 * shared across these callbacks and stays null until the first detail reply.
 */
package com.bm.xiaoyuan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.app.ConstantKeys;
import com.bm.xiaoyuan.base.BaseFragmentActivity;
import com.bm.xiaoyuan.bean.CompanyTask;
import com.bm.xiaoyuan.util.DensityUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class VideoTaskDetailActivity extends BaseFragmentActivity implements View.OnClickListener {
	private TextView tv_name, tv_time, tv_task_status, tv_person, tv_price, tv_content, tv_accept_task;
	private String taskTypeId;
	private LinearLayout ll_pics;
	/**
	 * One shared size for every thumbnail built in addPics: a 60dp square with a 6dp left margin,
	 * converted to pixels once in initViews.
	 */
	private LinearLayout.LayoutParams params;
	private CompanyTask companyTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView(R.layout.activity_video_task_detail);
		Bundle bundle = getIntent().getExtras();
		// Callers may pass the id under either key; taskId wins when present, otherwise taskTypeId
		// is used.
		if(bundle.getString("taskId") != null)
			taskTypeId = bundle.getString("taskId");
		else
			taskTypeId = bundle.getString("taskTypeId");
		initViews();
	}

	private void initViews() {
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_task_status = (TextView) findViewById(R.id.tv_task_status);
		tv_person = (TextView) findViewById(R.id.tv_person);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_accept_task = (TextView) findViewById(R.id.tv_accept_task);
		ll_pics = (LinearLayout) findViewById(R.id.ll_pics);
		
		tv_accept_task.setOnClickListener(this);
		params = new LinearLayout.LayoutParams(DensityUtils.dp2px(60), DensityUtils.dp2px(60));
		params.leftMargin = DensityUtils.dp2px(6);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so coming back from a task screen re-requests the task and
		// refreshes its status and button; the reply reaches done tagged COMPANY_TASK.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("taskId", taskTypeId);
		params.put("userkey", myApp.getLoginUser().userkey);
		httpRequest.postMap("https://server.campus.example/app/task/getTaskIntro.json", this, params, ConstantKeys.COMPANY_TASK, true);
	}
	
	@Override
	public void done(String message, int code, String content) {
		// code is the tag given to postMap, which separates the detail reply from the accept
		// reply.
		switch (code) {
		case ConstantKeys.COMPANY_TASK:
			companyTask = gson.fromJson(content, CompanyTask.class);
			// taskType 1, 2 and 3 pick the download, question and video titles; any other value
			// leaves the title unchanged.
			if("1".equals(companyTask.taskType))
				setTitleName("下载任务详情");
			else if("2".equals(companyTask.taskType))
				setTitleName("问题任务详情");
			else if("3".equals(companyTask.taskType))
				setTitleName("视频任务详情");
			tv_name.setText(companyTask.taskName);
			// Keeps only the first ten characters, so createDate must be at least ten long or
			// substring throws.
			tv_time.setText("发布时间：" + companyTask.createDate.substring(0, 10));
			tv_person.setText("发布人：" + companyTask.companyName);
			tv_price.setText(companyTask.money);
			// taskVsUser marks a task the user already holds, and its status then picks the view:
			// 2 offers to continue, 3 and 4 show a label and hide the button, and any other status
			// leaves the views as they were.
			if(companyTask.taskVsUser){
				if("2".equals(companyTask.taskVsUserStatus)){//正在进行
					tv_accept_task.setText("去完成");
					tv_accept_task.setVisibility(View.VISIBLE);
				}else if("3".equals(companyTask.taskVsUserStatus)){//审核中
					tv_task_status.setText("审核中");
					tv_accept_task.setVisibility(View.INVISIBLE);
				}else if("4".equals(companyTask.taskVsUserStatus)){//已结算
					tv_task_status.setText("已结算");
					tv_accept_task.setVisibility(View.INVISIBLE);
				}
			}else
				tv_accept_task.setVisibility(View.VISIBLE);
			tv_content.setText(companyTask.content);
			addPics(companyTask);
			break;

		case ConstantKeys.ACCEPT_TASK://接受任务
			Bundle bundle = new Bundle();
			// Accept succeeded: the task screen gets the id and the whole serialized task, and
			// video tasks also get the first image as img_url; unlike the continue path in
			// onClick, this screen stays open.
			bundle.putString("taskId", companyTask.taskId);
			bundle.putSerializable("companyTask", companyTask);
			if("1".equals(companyTask.taskType))
				openActivity(DownloadTaskActivity.class, bundle);
			else if("2".equals(companyTask.taskType))
				openActivity(QuestionTaskActivity.class, bundle);
			else if("3".equals(companyTask.taskType)){
				if(companyTask.images != null && companyTask.images.size() != 0)
					bundle.putString("img_url", companyTask.images.get(0));
				openActivity(VideoTaskActivity.class, bundle);
			}
			break;
		}
	}
	
	private void addPics(final CompanyTask companyTask) {
		// Cleared first because done runs again after each onStart, which would otherwise append a
		// second row of thumbnails.
		ll_pics.removeAllViews();
		if(companyTask.images != null && companyTask.images.size() != 0){
			for(int i = 0 ; i < companyTask.images.size() ; i ++){
				ImageView iv = new ImageView(this);
				ImageLoader.getInstance().displayImage(companyTask.images.get(i), iv, myApp.options);
				iv.setLayoutParams(params);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				// Each thumbnail keeps its own index, so tapping the third opens the viewer at
				// page 2 with the full list.
				final int finalI = i;
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putInt("currentPage", finalI);
						// The list must be Serializable at runtime or this cast throws.
						bundle.putSerializable("images", (Serializable) companyTask.images);
						openActivity(ZoomImageActivity.class, bundle);
					}
				});
				ll_pics.addView(iv);
			}
		}else
			ll_pics.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_accept_task:
				// Taps before the first detail reply has arrived are ignored.
				if(companyTask == null)
					return;
				if(companyTask.taskVsUser){
					if("2".equals(companyTask.taskVsUserStatus)){//正在进行
						Bundle bundle = new Bundle();
						bundle.putString("taskId", companyTask.taskId);
						
						if("1".equals(companyTask.taskType))
							openActivity(DownloadTaskActivity.class, bundle);
						else if("2".equals(companyTask.taskType))
							openActivity(QuestionTaskActivity.class, bundle);
						else if("3".equals(companyTask.taskType)){
							if(companyTask.images != null && companyTask.images.size() != 0)
								bundle.putString("img_url", companyTask.images.get(0));
							openActivity(VideoTaskActivity.class, bundle);
						}
						// Continuing replaces this screen, so going back skips past it.
						finish();
					}else
						tv_accept_task.setVisibility(View.INVISIBLE);
				}else{
					// Not yet held: asks to take the task, and the reply lands in done as
					// ACCEPT_TASK, which opens the matching task screen.
					Map<String, String> params = new LinkedHashMap<String, String>();
					params.put("taskId", companyTask.taskId);
					params.put("userkey", myApp.getLoginUser().userkey);
					params.put("taskType", "1");
					httpRequest.postMap("https://server.campus.example/app/task/electionTask.json", this, params, ConstantKeys.ACCEPT_TASK, true);
				}
				break;
		}
	}
}
