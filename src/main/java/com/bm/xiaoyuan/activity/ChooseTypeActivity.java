/*
 * Lets the user pick any number of task types from a server list and returns the picks. The type
 * reply is turned into one TextView chip per type inside a FlowLayout. Each chip's tag holds its
 * selected state, and a click toggles it. Pressing the right title button collects the types whose
 * chip is selected and sends them back as the "type" extra.
 */
package com.bm.xiaoyuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.app.ConstantKeys;
import com.bm.xiaoyuan.base.BaseFragmentActivity;
import com.bm.xiaoyuan.bean.TaskType;
import com.bm.xiaoyuan.util.DensityUtils;
import com.bm.xiaoyuan.widget.FlowLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择任务类型界面
 * 
 */
public class ChooseTypeActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private FlowLayout fl_content;
	private ArrayList<TaskType> types;
	/**
	 * Parallel to types: tvList.get(i) is the chip for types.get(i), because both are filled by
	 * the same loop order; onClick relies on this alignment.
	 */
	private ArrayList<TextView> tvList;
	private LinearLayout.LayoutParams params;
	/**
	 * Screen density from the display metrics, used only to choose the chip text size.
	 */
	private float density;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView(R.layout.activity_choose_type);
		setTitleName("选择类别");
		obtainTypes();
		TextView tv_right = findTextViewById(R.id.tv_right);
		tv_right.setText("确定");
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setOnClickListener(this);
		fl_content = (FlowLayout)findViewById(R.id.fl_content);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin=DensityUtils.dp2px(8);
		params.topMargin=DensityUtils.dp2px(4);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		density = metric.density;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_right:
			ArrayList<TaskType> type = new ArrayList<TaskType>();
			// tvList is null until the type reply arrives, so pressing 确定 before that returns an
			// empty list.
			for (int i = 0; tvList != null && i < tvList.size(); i++) {
				// The tag is a Boolean set to false when the chip is made and flipped only by that
				// chip's own click listener.
				boolean isSelected = (Boolean) tvList.get(i).getTag();
				if (isSelected) {
					type.add(types.get(i));
				}
			}
			Intent data = new Intent();
			// ArrayList is Serializable, so the selection travels as a serializable extra under
			// "type".
			data.putExtra("type", type);
			setResult(RESULT_OK, data);
			finish();
			break;

		default:
			break;
		}
	}

	private void obtainTypes() {
		httpRequest.postMap(
				"https://server.campusapp.example/campusapp/task/getTaskTypeList.json", this, null, ConstantKeys.OBTAIN_TASK_TYPE, true);
	}

	@Override
	public void done(String message, int id, String result) {
		switch (id) {
		case ConstantKeys.OBTAIN_TASK_TYPE:
			try {
				JSONArray array = new JSONObject(result)
						.getJSONArray("types");
				types = new ArrayList<TaskType>();
				tvList = new ArrayList<TextView>();
				for (int i = 0; i < array.length(); i++) {
					TaskType type = gson.fromJson(array.getString(i),
							TaskType.class);
					types.add(type);
				}
				for (int i = 0; i < types.size(); i++) {
					TextView tv = new TextView(this);
					tv.setLayoutParams(params);
					tv.setText(types.get(i).typeName);
					tv.setGravity(Gravity.CENTER);
					tv.setPadding(5, 5, 5, 5);
					// Exact float matches on density pick a dimen; any other density, e.g. 2.625,
					// keeps the TextView's default text size.
					if(density == 3){
						tv.setTextSize(getResources().getDimension(R.dimen.text_font_6));
					}else if(density == 2){
						tv.setTextSize(getResources().getDimension(R.dimen.text_font_8));
					}else if(density == 1.5){
						tv.setTextSize(getResources().getDimension(R.dimen.text_font_10));
					}else if(density == 4){
						tv.setTextSize(getResources().getDimension(R.dimen.text_font_4));
					}
					
					// tag 记录是否选中
					tv.setTag(false);
					tv.setTextColor(getResources().getColor(R.color.black));
					tv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Each tap flips the tag and the background together: selected shows
							// the yellow title bar colour, deselected goes back to white.
							boolean isSelect = (Boolean) v.getTag();
							if (isSelect) {
								v.setTag(false);
								v.setBackgroundColor(0xffffffff);
							} else {
								v.setTag(true);
								v.setBackgroundResource(R.color.title_bar_background_yellow);
							}

						}
					});
					tvList.add(tv);
					fl_content.addView(tv);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}
	
}
