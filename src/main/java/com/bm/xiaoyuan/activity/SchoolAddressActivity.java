/*
 * A school picker. It first asks the server for the user's current city and university, stores
 * that City in myApp, shows the city name at the top right, and then loads that city's
 * universities. onStart reloads the list whenever a city is already known. The user can search by
 * keyword, tap a university, or choose the nationwide entry; every choice is returned to the
 * caller through setResult. When isCanBack is false, the choice is also written into the shared
 * City in myApp. The top-right city label opens ChooseCityActivity with request code 2012 and is
 * updated from its result.
 */
package com.bm.xiaoyuan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.app.ConstantKeys;
import com.bm.xiaoyuan.base.BaseCommonAdapter;
import com.bm.xiaoyuan.base.BaseFragmentActivity;
import com.bm.xiaoyuan.base.ViewHolder;
import com.bm.xiaoyuan.bean.City;
import com.bm.xiaoyuan.bean.University;
import com.bm.xiaoyuan.util.KeyBoardUtils;
import com.bm.xiaoyuan.util.ToastUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolAddressActivity extends BaseFragmentActivity implements
		OnClickListener, OnItemClickListener {

	private ListView lv_listView;
	private TextView tv_right;
	private ImageView iv_fangjajing;
	private EditText et_content;
	private SchoolAddressAdatper adatper;
	/**
	 * The list the adapter shows. convert and onItemClick both index it by position, so it is only
	 * cleared and refilled in place.
	 */
	private ArrayList<University> mUniversityList;
	/**
	 * When true, a choice is only returned to the caller. When false, it is also stored in myApp's
	 * City.
	 */
	private boolean isCanBack;
	/**
	 * 是否来自个人信息界面
	 */
	private boolean isFromPersonInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView(R.layout.activity_school_address);
		// Both extras default to false when the caller does not pass them.
		isCanBack = getIntent().getBooleanExtra("isCanBack", false);
		isFromPersonInfo = getIntent().getBooleanExtra("isFromPersonInfo",
				false);

		initViews();
		mUniversityList = new ArrayList<University>();
		Map<String, String> params1 = new LinkedHashMap<String, String>();
		params1.put("userkey", myApp.getLoginUser().userkey);
		// 得到用户当前的城市信息
		httpRequest.postMap("https://api.campusapp.example/app/task/getTaskListByType.json", this, params1,
				ConstantKeys.HOMEPAGE_INFO, true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 得到学校列表
		if (myApp.getCity() != null) {
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("cityid", myApp.getCity().getCityId());
			httpRequest.postMap("https://api.campusapp.example/app/user/getUniversityByCity.json", this, params,
					ConstantKeys.OBTAIN_SCHOOL, true);
		}
	}

	@Override
	public void done(String message, int requestCode, String response) {
		switch (requestCode) {
		// 得到学校列表
		case ConstantKeys.OBTAIN_SCHOOL:
			try {
				JSONObject jsonObject = new JSONObject(response);
				JSONArray array = jsonObject.getJSONArray("universitys");
				// Clearing first means a later response replaces the list rather than appending to
				// it.
				mUniversityList.clear();
				for (int j = 0; j < array.length(); j++) {
					University university = gson.fromJson(array.getString(j),
							University.class);
					mUniversityList.add(university);
				}

				if (adatper == null) {
					adatper = new SchoolAddressAdatper(this, mUniversityList,
							R.layout.layout_item_school_address);
					lv_listView.setAdapter(adatper);
				} else {
					adatper.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		// 得到用户当前的城市信息
		case ConstantKeys.HOMEPAGE_INFO:
			try {
				JSONObject obj = new JSONObject(response);
				String mUniversityName = obj.getString("universityName");
				// If a key is missing or universityId is not a number, a JSONException is thrown,
				// and neither the city nor the list request is set up.
				int universityId = obj.getInt("universityId");

				// A new City replaces the previous one entirely, including any university chosen
				// earlier.
				City city = new City();
				city.setCityId(obj.getString("cityId"));
				city.setCityName(obj.getString("cityName"));
				city.setmUniversityName(mUniversityName);
				city.setUniversityId(universityId);
				myApp.setCity(city);
				// Names of up to 4 characters are shown in full. A 5-character name is cut to its
				// first 3 characters plus "..".
				if (myApp.getCity().getCityName().length() <= 4) {
					tv_right.setText(myApp.getCity().getCityName());
				} else {
					tv_right.setText(myApp.getCity().getCityName()
							.substring(0, 3) + "..");
				}
				Map<String, String> params = new LinkedHashMap<String, String>();
				params.put("cityid", myApp.getCity().getCityId());
				// 得到学校列表
				httpRequest.postMap("https://api.campusapp.example/app/user/getUniversityByCity.json", this,
						params, ConstantKeys.OBTAIN_SCHOOL, true);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case ConstantKeys.SEARCH_SCHOOL:
			try {
				JSONObject jsonObject = new JSONObject(response);
				// Search results come under the key "university", while the city list uses
				// "universitys".
				JSONArray array = jsonObject.getJSONArray("university");
				mUniversityList.clear();
				for (int j = 0; j < array.length(); j++) {
					University university = gson.fromJson(array.getString(j),
							University.class);
					mUniversityList.add(university);
				}
				adatper.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}

	}

	private void initViews() {

		RelativeLayout rl_nationwide = (RelativeLayout) findViewById(R.id.rl_nationwide);
		// When opened from the personal-info screen, the nationwide row is hidden, so that choice
		// cannot be made.
		if (isFromPersonInfo) {
			rl_nationwide.setVisibility(View.GONE);
		}
		tv_right = findTextViewById(R.id.tv_right);
		tv_right.setVisibility(View.VISIBLE);
		RelativeLayout rl_search_frame = findRelativeLayoutById(R.id.rl_search_frame);
		rl_search_frame.setVisibility(View.VISIBLE);
		et_content = (EditText) findViewById(R.id.et_content);
		iv_fangjajing = (ImageView) findViewById(R.id.iv_fangjajing);
		lv_listView = (ListView) findViewById(R.id.lv_listView);
		lv_listView.setOnItemClickListener(this);
		tv_right.setOnClickListener(this);
		iv_fangjajing.setOnClickListener(this);

		et_content.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Pressing Enter closes the keyboard and runs the same search as tapping the
				// magnifier. Returning false leaves the key to the EditText's own handling.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {// 确定键
					KeyBoardUtils.closeKeybord(et_content,
							SchoolAddressActivity.this);
					onClick(iv_fangjajing);
				}
				return false;
			}
		});
		// 全国
		rl_nationwide.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_nationwide:
			// Both branches return a University with id "0". The else branch also replaces myApp's
			// City with a city and university whose ids are "0" and 0.
			if (isCanBack) {
				University university = new University();
				university.uvId = "0";
				university.uvName = "全国";

				Intent intent = new Intent();
				intent.putExtra("university", university);
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {

				City city = new City();
				city.setCityId("0");
				city.setCityName("全国");
				city.setmUniversityName("全国");
				city.setUniversityId(0);
				myApp.setCity(city);
				Intent intent = new Intent();
				University university = new University();
				university.uvId = "0";
				university.uvName = "全国";
				intent.putExtra("university", university);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}

			break;
		case R.id.tv_right:
			Intent intent = new Intent(this, ChooseCityActivity.class);
			// The request code 2012 must match the check in onActivityResult.
			startActivityForResult(intent, 2012);
			break;
		case R.id.iv_fangjajing:
			String content = et_content.getText().toString().trim();
			// Input is trimmed, so a blank or all-space entry only shows a toast.
			if (TextUtils.isEmpty(content)) {
				ToastUtil.showLong(this, "请输入学校名称");
				return;
			}
			// 当前城市未取到时不搜索（同 onStart）
			if (myApp.getCity() == null) {
				return;
			}
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("keyword", content);
			params.put("cityId", myApp.getCity().getCityId());
			httpRequest.postMap("https://api.campusapp.example/app/user/searchUniversityByCity.json",
					this, params,
					8, true);
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions map straight to mUniversityList because this ListView has no header rows.
		University university = mUniversityList.get(position);
		if (isCanBack) {
			Intent intent = new Intent();
			intent.putExtra("university", university);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else {

			// Requires myApp's City to be set and uvId to be numeric; Integer.parseInt throws
			// NumberFormatException otherwise.
			myApp.getCity().setUniversityId(Integer.parseInt(university.uvId));
			myApp.getCity().setmUniversityName(university.uvName);

			Intent intent = new Intent();
			intent.putExtra("university", university);
			setResult(Activity.RESULT_OK, intent);
			finish();

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when the city screen is left without a result, and then the label is kept.
		// Otherwise the "cityName" extra must be present.
		if (requestCode == 2012 && data != null) {
			String name = data.getStringExtra("cityName");
			// Here names longer than 3 characters are shortened: a 4-character name becomes its
			// first 3 characters plus "..".
			if (name.length() <= 3) {
				tv_right.setText(name);
			} else {
				tv_right.setText(name.substring(0, 3) + "..");
			}
		}
	}

	/**
	 * A raw BaseCommonAdapter. convert ignores item and reads mUniversityList by position, so the
	 * list passed in must be that same instance.
	 */
	class SchoolAddressAdatper extends BaseCommonAdapter {
		public SchoolAddressAdatper(Context context, List mDatas,
				int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(ViewHolder helper, Object item, int position) {

			University university = mUniversityList.get(position);
			TextView tv = (TextView) helper.getView(R.id.tv_title);
			tv.setText(university.uvName);

		}
	}
}
