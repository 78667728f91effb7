/*
 * Shows the task types passed in by the caller as tappable labels in a flow layout and returns the
 * one tapped. The list arrives as a serializable intent extra. Each label's click handler puts the
 * matching TaskType back as the "task" extra with RESULT_OK and finishes. The header shows the
 * current university name, which opens a school chooser, and a search button.
 */
package com.bm.xiaoyuan.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.base.BaseFragmentActivity;
import com.bm.xiaoyuan.bean.TaskType;
import com.bm.xiaoyuan.util.DensityUtils;
import com.bm.xiaoyuan.widget.FlowLayout;

import java.util.List;

/**
 * 筛选界面
 * 
 */
public class FiltrateActivity extends BaseFragmentActivity implements View.OnClickListener
{

	private List<TaskType> filtrateNames;/*过滤名字的列表*/
	private FlowLayout fl_content;
	private float density;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		contentView(R.layout.activity_filtrate);
		// The caller must put a List of TaskType under "filtrateNames"; initViews iterates it
		// directly.
		filtrateNames = (List<TaskType>) getIntent().getSerializableExtra("filtrateNames");
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Used only to pick a text size for each label in initViews.
		density = metric.density; // 屏幕密度
		initViews();
	}

	private void initViews()
	{

		findTextViewById(R.id.tv_left).setVisibility(View.INVISIBLE);
		findTextViewById(R.id.tv_right).setVisibility(View.INVISIBLE);
		findTextViewById(R.id.tv_center).setVisibility(View.VISIBLE);
		// ib_right is hidden along with the other header controls, then shown again below with the
		// search icon, so it ends up visible.
		findImageButtonById(R.id.ib_right).setVisibility(View.INVISIBLE);
		findImageButtonById(R.id.ib_right_second).setVisibility(View.INVISIBLE);
		findRelativeLayoutById(R.id.rl_search_frame).setVisibility(View.INVISIBLE);
		findLinearLayoutById(R.id.ll_right).setVisibility(View.GONE);
		findViewById(R.id.rl_top).setVisibility(View.VISIBLE);
		findViewById(R.id.ib_left).setVisibility(View.INVISIBLE);
		tv_center = findTextViewById(R.id.tv_center);
		tv_center.setVisibility(View.VISIBLE);
		// When the application object holds no city, the title keeps whatever text the layout
		// gives it.
		if (myApp.getCity() != null)
		{
			tv_center.setText(myApp.getCity().getmUniversityName());
		}
		Drawable drawable = getResources().getDrawable(R.drawable.arrow_down);
		// setCompoundDrawables needs explicit bounds; the intrinsic size draws the arrow at its
		// natural size to the right of the title.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		tv_center.setCompoundDrawables(null, null, drawable, null);
		ImageButton ib_right = findImageButtonById(R.id.ib_right);
		ib_right.setVisibility(View.VISIBLE);
		ib_right.setImageResource(R.drawable.magnifying_glass);

		fl_content = (FlowLayout) findViewById(R.id.fl_content);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = DensityUtils.dp2px(8f);
		params.topMargin = DensityUtils.dp2px(4f);
		for (int i = 0; i < filtrateNames.size(); i++)
		{
			// A final copy of i lets each click listener return the entry it was built for.
			final int finalI = i;
			TextView tv = new TextView(this);
			tv.setLayoutParams(params);
			tv.setText(filtrateNames.get(i).typeName);
			// Exact density buckets choose a font dimension; for example, a 2.0 screen uses
			// text_font_8. Any other density, such as 2.625, keeps the TextView's default size.
			if (density == 3.0)
			{
				tv.setTextSize(getResources().getDimension(R.dimen.text_font_6));
			}
			else if (density == 2.0)
			{
				tv.setTextSize(getResources().getDimension(R.dimen.text_font_8));
			}
			else if (density == 1.5)
			{
				tv.setTextSize(getResources().getDimension(R.dimen.text_font_10));
			}
			else if (density == 4.0)
			{
				tv.setTextSize(getResources().getDimension(R.dimen.text_font_4));
			}
			tv.setTextColor(getResources().getColor(R.color.black));
			tv.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Intent i = new Intent();
					i.putExtra("task", filtrateNames.get(finalI));
					setResult(RESULT_OK, i);
					finish();
				}
			});
			fl_content.addView(tv);
		}
		ImageView filtrate_orange = (ImageView) findViewById(R.id.filtrate_orange);
		filtrate_orange.setOnClickListener(this);
		tv_center.setOnClickListener(this);
		ib_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// Closing through this image sets no result, so the caller receives RESULT_CANCELED.
		case R.id.filtrate_orange:
			finish();
			break;
		case R.id.tv_center:
			openActivity(SchoolAddressActivity.class);
			break;
		case R.id.ib_right:
			openActivity(GlobalSchoolSearchActivity.class);
			break;
		default:
			break;
		}
	}

}
