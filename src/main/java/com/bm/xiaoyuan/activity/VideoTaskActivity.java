/*
 * Runs a video task: it fetches the task's video address and quiz questions, hands the video to
 * whichever app handles the address, and collects one answer per question before submitting them.
 * onCreate reads taskId and a preview image address from the extras and calls initData. The reply
 * reaches done, which starts playback and builds the question list, whose rows write the user's
 * choice into each Answer's isCheck. The submit branch of onClick reads those flags to build the
 * answer string, and the preview image replays the video once url is set. Any failed request ends
 * the activity through error.
 */
package com.bm.xiaoyuan.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.LayoutParams;
import android.widget.TextView;
import android.widget.VideoView;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.app.ConstantKeys;
import com.bm.xiaoyuan.base.BaseCommonAdapter;
import com.bm.xiaoyuan.base.BaseFragmentActivity;
import com.bm.xiaoyuan.base.ViewHolder;
import com.bm.xiaoyuan.bean.Question;
import com.bm.xiaoyuan.util.DensityUtils;
import com.bm.xiaoyuan.util.ToastUtil;
import com.bm.xiaoyuan.widget.ScrollListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoTaskActivity extends BaseFragmentActivity implements OnClickListener {

	/**
	 * Task id from the extras, sent with both the fetch request and the submit request.
	 */
	private String taskId;
	private ScrollListView slv_listview;
	private VideoView vv_video;
	/**
	 * Null until the fetch reply is parsed. Submit returns early while it is null, so nothing is
	 * sent before questions exist.
	 */
	private List<Question> questionList;
	/**
	 * Video address from the fetch reply. The preview image ignores taps until it is set.
	 */
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The translucent window format is set before the content view is inflated.
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		contentView(R.layout.activity_video_task);
		taskId = getIntent().getExtras().getString("taskId");
		String img_url = getIntent().getExtras().getString("img_url");
		setTitleName("视频任务");
		ImageView iv_img = (ImageView) findViewById(R.id.iv_img);
		ImageLoader.getInstance().displayImage(img_url, iv_img);
		slv_listview = (ScrollListView) findViewById(R.id.slv_listview);
		Button btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		iv_img.setOnClickListener(this);
		initData();

	}

	private void initData() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("taskId", taskId);
		params.put("userkey", myApp.getLoginUser().userkey);
		httpRequest.postMap("https://server.campus.example/app/task/getVideoTask.json", this, params, ConstantKeys.OBTAIN_VIDEO_TASK, true);
	}

	@Override
	public void error(String message) {
		finish();
	}
	@Override
	public void done(String message, int requestCode, String response) {
		switch (requestCode) {
		case ConstantKeys.OBTAIN_VIDEO_TASK:
			try {
				JSONObject obj = new JSONObject(response);
				// Playback starts as soon as the address is read, before the questions are parsed.
				// A missing videoUrl or questions key throws JSONException, which is only logged,
				// so no list is shown.
				url = obj.getString("videoUrl");
				playVideo(url);
				JSONArray array = obj.getJSONArray("questions");
				questionList = new ArrayList<Question>();
				for (int j = 0; j < array.length(); j++) {
					// Each array element is read back as a JSON string and mapped to Question with
					// gson.
					Question question = gson.fromJson(array.getString(j),Question.class);
					questionList.add(question);
				}

				slv_listview.setAdapter(new BaseCommonAdapter<Question>(this, questionList, R.layout.layout_question) {
					@Override
					public void convert(ViewHolder helper, Question item, int position) {

						final Question question = questionList.get(position);
						TextView tv_quanstion_name = (TextView) helper.getView(R.id.tv_quanstion_name);
						final RadioGroup rg_radioGroup = (RadioGroup) helper.getView(R.id.rg_radioGroup);

						// Prefixes the question text with its coloured position, such as "2/5" for
						// the second of five questions.
						tv_quanstion_name.setText(Html.fromHtml("<font color=\"#E6112F\">" + (position + 1) + "/"
								+ questionList.size() + "</font>" + question.content));
						LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						params.leftMargin = DensityUtils.dp2px(5);
						// Rows are recycled, so the old buttons are removed and one RadioButton
						// per answer is rebuilt on every bind. Each button's checked state comes
						// from its answer's isCheck.
						rg_radioGroup.removeAllViews();
						for (int x = 0; x < question.answers.size(); x++) {
							final int finalX = x;
							RadioButton rb = new RadioButton(VideoTaskActivity.this);
							rb.setText(question.answers.get(x).desc);
							rb.setLayoutParams(params);
							Drawable drawable = getResources()
									.getDrawable(R.drawable.selector_checkbox);
							rb.setCompoundDrawablesWithIntrinsicBounds(drawable,
									null, null, null);
							rb.setCompoundDrawablePadding(DensityUtils.dp2px(5));
							// The platform radio mark is replaced by a transparent drawable, and
							// the selector drawn at the left serves as the check mark.
							rb.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
							rb.setTextColor(getResources().getColor(R.color.gray_deep));
							rb.setChecked(question.answers.get(x).isCheck);
							rg_radioGroup.addView(rb);
							rb.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Clears every answer of this question, which relies on the
									// group holding one button per answer in the same order. Then
									// it marks the tapped answer and redraws the list so rows
									// rebuild from isCheck, leaving at most one answer checked per
									// question.
									for (int i = 0; i < rg_radioGroup.getChildCount(); i++) {
										question.answers.get(i).isCheck = false;
										RadioButton rb = (RadioButton) rg_radioGroup
												.getChildAt(i);
										rb.setChecked(false);
									}
									question.answers.get(finalX).isCheck = true;
									notifyDataSetChanged();
								}
							});
						}
					};
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case ConstantKeys.SUBMIT_VIDEO_TASK:
			finish();
			break;
		default:
			break;
		}
	}

	private void playVideo(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);

	}
	/**
	 * Parses Build.VERSION.SDK as an integer and returns 0 if that string is not a number.
	 */
	public static int getPhoneAndroidSDK() {
		int version = 0;
		try {
			version = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return version;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			if (questionList == null)
				return;
			StringBuilder sb = new StringBuilder();
			// Builds questionId-answerId pairs joined by commas, with no comma after the last one.
			// If several answers were checked, the last wins. A question with flag 1 counts as
			// answered even when nothing is chosen and sends an empty answer id. For example,
			// questions 7 (answer 21) and 8 (flag 1, nothing chosen) give "7-21,8-".
			for (int i = 0; i < questionList.size(); i++) {
				String id = "";
				boolean isAnswer = false;
				Question question = questionList.get(i);
				for (int j = 0; j < question.answers.size(); j++) {
					Question.Answer answer = question.answers.get(j);
					if (answer.isCheck) {
						id = question.answers.get(j).id;
						isAnswer = true;
					}
				}
				if (question.flag == 1) {//非必答题
					isAnswer = true;
				}
				
				// The first required question left unanswered stops the submit with a toast naming
				// its 1-based number, so index 2 shows 3.
				if (!isAnswer) {
					ToastUtil.showLong(this, "请回答第" + (i + 1) + "题");
					return;
				}
				if(i == questionList.size() -1){
					sb.append(question.id + "-" + id);
				}else {
					sb.append(question.id + "-" + id + ",");
				}
			}

			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("taskId", taskId);
			params.put("userkey", myApp.getLoginUser().userkey);
			params.put("answers", sb.toString());
			// A successful submit reply closes the screen in done.
			httpRequest.postMap("https://server.campus.example/app/task/submitVideoTask.json", this, params, ConstantKeys.SUBMIT_VIDEO_TASK, true);
			break;
		case R.id.iv_img:
			// Replays the same address through an external viewer. Until the fetch reply sets url,
			// taps do nothing.
			if (url == null)
				return;
			playVideo(url);
			break;
		default:
			break;
		}
	}
	
	
}
