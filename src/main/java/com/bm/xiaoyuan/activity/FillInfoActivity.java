/*
 * Collects a user's nickname, real name, city, university and grade, then submits them and moves
 * on to the home screen. onCreate requests grades and provinces. The province response immediately
 * requests the cities of the first province, and turning the province column in the city picker
 * requests cities again. Server replies arrive in done, picked out by the ConstantKeys code each
 * postMap call was sent with. Each reply fills a list of beans and a matching list of display
 * names whose indexes line up with picker positions. The school list depends on the chosen city,
 * so picking a city clears the school, and the submit button checks every selection before
 * posting.
 */
package com.bm.xiaoyuan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.app.ConstantKeys;
import com.bm.xiaoyuan.base.BaseFragmentActivity;
import com.bm.xiaoyuan.bean.City;
import com.bm.xiaoyuan.bean.Grade;
import com.bm.xiaoyuan.bean.Province;
import com.bm.xiaoyuan.bean.University;
import com.bm.xiaoyuan.util.ToastUtil;
import com.bm.xiaoyuan.util.imagecache.PickerUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户填写信息类
 */
public class FillInfoActivity extends BaseFragmentActivity implements View.OnClickListener
{
	private EditText et_nickname;
	private EditText et_real_name;

	private PickerUtils cityPicker;
	private TextView tv_city;
	private TextView tv_school;
	private TextView tv_grade;
	private RelativeLayout rl_city;
	private RelativeLayout rl_school;
	private LinearLayout ll_layout;

	private TextView tv_error;

	/**
	 * Each names list is filled in the same loop as its bean list, so index i in one always
	 * matches index i in the other; picker positions are used to index both.
	 */
	private List<String> mProvinceNames;
	private List<Province> mProvincesList;

	private List<City> mCityList;
	private List<String> mCityNames;

	private List<University> mUniversityList;
	private List<String> mUniversityNames;

	private List<String> mGradeNames;
	private List<Grade> mGradeList;

	private City mSelectedCity;
	private University mSelectedUniversity;
	private Grade selectedGrade;

	/* 首次加载城市列表时选择器尚未创建，之后才刷新选择器 */
	private boolean isOnce;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		contentView(R.layout.activity_fill_info);
		setTitleName("填写信息");

		et_nickname = (EditText) findViewById(R.id.et_nickname);
		et_real_name = (EditText) findViewById(R.id.et_real_name);
		rl_city = (RelativeLayout) findViewById(R.id.rl_city);
		rl_school = (RelativeLayout) findViewById(R.id.rl_school);
		ll_layout = (LinearLayout) findViewById(R.id.ll_layout);
		tv_grade = (TextView) findViewById(R.id.tv_grade);

		tv_grade = (TextView) findViewById(R.id.tv_grade);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_school = (TextView) findViewById(R.id.tv_school);

		tv_error = (TextView) findViewById(R.id.tv_error);

		Button btn_login = (Button) findViewById(R.id.btn_login);

		tv_grade.setOnClickListener(this);
		rl_city.setOnClickListener(this);
		rl_school.setOnClickListener(this);
		btn_login.setOnClickListener(this);

		// The city lists are created here rather than in done because the city response clears and
		// refills them in place, so they must already exist when the first response arrives.
		mCityList = new ArrayList<City>();
		mCityNames = new ArrayList<String>();

		obtainGrades();
		// The province reply chains into a city request, so after onCreate the grade, province and
		// city lists are all loading without any user action.
		obtainProvince();
	}

	/**
	 * Description：获取所有省份信息
	 */
	private void obtainProvince()
	{
		httpRequest.postMap("https://api.campus-app.example/campus/user/getProvince.json", this, null, ConstantKeys.OBTAIN_PROVINCE, true);
	}

	/**
	 * Description：获取所有年级信息
	 */
	private void obtainGrades()
	{
		Map<String, String> params = new LinkedHashMap<String, String>();
		// The grade list is requested with the logged-in user's userkey, the same key later sent
		// with the completed form.
		params.put("userkey", myApp.getLoginUser().userkey);

		httpRequest.postMap("https://api.campus-app.example/campus/user/getUserClassList.json", this, params, ConstantKeys.OBTAIN_GRADES, true);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_login:

				String nickName = et_nickname.getText().toString().trim();
				String realName = et_real_name.getText().toString().trim();

				// Checks run in a fixed order and stop at the first failure, so tv_error shows one
				// message at a time: nickname, real name, city, school, then grade.
				if (TextUtils.isEmpty(nickName))
				{
					tv_error.setVisibility(View.VISIBLE);
					tv_error.setText("请填写昵称");
					break;
				}
				if (TextUtils.isEmpty(realName))
				{
					tv_error.setVisibility(View.VISIBLE);
					tv_error.setText("请填写真实姓名");
					break;
				}
				if (mSelectedCity == null)
				{
					tv_error.setVisibility(View.VISIBLE);
					tv_error.setText("请选择城市");
					break;
				}
				if (mSelectedUniversity == null)
				{
					tv_error.setVisibility(View.VISIBLE);
					tv_error.setText("请选择学校");
					break;
				}
				if (selectedGrade == null)
				{
					tv_error.setVisibility(View.VISIBLE);
					tv_error.setText("请选择年级");
					break;
				}

				// Only the university id and grade id describe the selection; the city itself is
				// not sent, since it only narrows the school list.
				Map<String, String> params = new LinkedHashMap<String, String>();
				params.put("userkey", myApp.getLoginUser().userkey);
				params.put("nickname", nickName);
				params.put("name", realName);
				params.put("uid", mSelectedUniversity.uvId);
				params.put("uclass", selectedGrade.id);

				httpRequest.postMap("https://api.campus-app.example/campus/user/perfectUserInfo.json", this, params, ConstantKeys.FILL_INFO, true);
				break;

			case R.id.rl_city:
				cityPicker = PickerUtils.getInstance();
				cityPicker.setItemSelectedListener(new PickerUtils.OnItemSelectedListener()
				{

					@Override
					public void onSelected(int position)
					{
						// Turning the province column fetches that province's cities; the reply
						// refreshes the city column through resetQuadraData in done.
						Province p = mProvincesList.get(position);
						obtainCity(p.proId);
					}

				});
				cityPicker.setOnOptionClickListener(new PickerUtils.OnOptionClickListener()
				{

					@Override
					public void onOptionOk(int item)
					{

					}

					@Override
					public void onOptionOk(int item1, int item2)
					{
						// item1 indexes provinces and item2 indexes cities. For example, item1 = 2
						// and item2 = 0 labels the field with the third province name, two spaces,
						// then the first city name.
						mSelectedCity = mCityList.get(item2);
						tv_city.setText(mProvinceNames.get(item1) + "  " + mCityNames.get(item2));
					}

					@Override
					public void onOptionOk(String year, String month, String day, String hour, String minute)
					{
					}
				});
				cityPicker.showCityPop(ll_layout, mProvinceNames, mCityNames);
				// A school belongs to one city, so opening the city picker discards any chosen
				// school and its label; the user must choose the school again.
				tv_school.setText("");
				if (mSelectedUniversity != null)
				{
					mSelectedUniversity = null;
				}
				break;

			case R.id.rl_school:

				// Schools are fetched for the chosen city on every tap, and the picker opens from
				// the OBTAIN_SCHOOL response rather than here.
				if (mSelectedCity == null)
				{
					ToastUtil.showLong(this, "请先选择城市");
					break;
				}
				else
					obtainSchool();

				break;

			case R.id.tv_grade:
				PickerUtils gradePicker = PickerUtils.getInstance();
				gradePicker.setOnOptionClickListener(new PickerUtils.OnOptionClickListener()
				{

					@Override
					public void onOptionOk(int item)
					{
						// The picker position indexes mGradeList, which lines up with the
						// mGradeNames shown in the picker.
						selectedGrade = mGradeList.get(item);
						tv_grade.setText(selectedGrade.className);
					}

					@Override
					public void onOptionOk(int item1, int item2)
					{
					}

					@Override
					public void onOptionOk(String year, String month, String day, String hour, String minute)
					{
					}
				});
				gradePicker.showSinglePop(ll_layout, mGradeNames);
				break;

			default:
				break;
		}
	}

	/**
	 * Description：获取城市下所有大学信息
	 */
	private void obtainSchool()
	{
		Map<String, String> params = new LinkedHashMap<String, String>();
		// Schools are looked up by the city id of the city chosen in the city picker.
		params.put("cityid", mSelectedCity.getCityId());

		httpRequest.postMap("https://api.campus-app.example/campus/user/getUniversityByCity.json", this, params, ConstantKeys.OBTAIN_SCHOOL, true);
	}

	@Override
	public void done(String message, int requestCode, String msg)
	{
		JSONObject json = null;

		switch (requestCode)
		{
			case ConstantKeys.OBTAIN_GRADES:
				try
				{
					json = new JSONObject(msg);
					JSONArray array = json.getJSONArray("userClass");
					mGradeList = new ArrayList<Grade>();
					mGradeNames = new ArrayList<String>();
					for (int i = 0; i < array.length(); i++)
					{
						Grade p = gson.fromJson(array.getString(i), Grade.class);
						mGradeList.add(p);
						mGradeNames.add(p.className);
					}

					// The response must hold at least one grade; the first becomes the default
					// selection, so the grade check in onClick passes even if the grade picker is
					// never opened.
					selectedGrade = mGradeList.get(0);
					tv_grade.setText(mGradeNames.get(0));

				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				break;

			case ConstantKeys.OBTAIN_PROVINCE:
				try
				{
					json = new JSONObject(msg);
					JSONArray array = json.getJSONArray("provinces");
					mProvincesList = new ArrayList<Province>();
					mProvinceNames = new ArrayList<String>();
					for (int i = 0; i < array.length(); i++)
					{
						Province p = gson.fromJson(array.getString(i), Province.class);
						mProvincesList.add(p);
						mProvinceNames.add(p.proName);
					}

					// Loading the first province's cities fills the city column before the picker
					// is ever shown; this expects at least one province.
					Province p = mProvincesList.get(0);
					obtainCity(p.proId);

				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				break;

			case ConstantKeys.OBTAIN_CITY:
				try
				{
					json = new JSONObject(msg);
					JSONArray array = json.getJSONArray("citys");
					// Cleared and refilled rather than replaced, so the list objects created in
					// onCreate always hold the latest province's cities.
					mCityList.clear();
					mCityNames.clear();
					for (int i = 0; i < array.length(); i++)
					{
						City c = gson.fromJson(array.getString(i), City.class);
						mCityList.add(c);
						mCityNames.add(c.getCityName());
					}

					// On the first response no picker exists yet. Only later responses, which come
					// from province changes, push the new names into the open picker.
					if (isOnce)
						cityPicker.resetQuadraData(mCityNames);

					isOnce = true;
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				break;

			case ConstantKeys.OBTAIN_SCHOOL:
				try
				{
					json = new JSONObject(msg);
					JSONArray array = json.getJSONArray("universitys");
					mUniversityList = new ArrayList<University>();
					mUniversityNames = new ArrayList<String>();
					for (int i = 0; i < array.length(); i++)
					{
						University p = gson.fromJson(array.getString(i), University.class);
						mUniversityList.add(p);
						mUniversityNames.add(p.uvName);
					}

					// The school picker opens only after its list is loaded, so the list it shows
					// matches the current city.
					showSchoolPop();

				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				break;

			case ConstantKeys.FILL_INFO:
				// Finishing after opening the home screen takes this form off the back stack.
				openActivity(HomeActivity.class);
				finish();
				break;

			default:
				break;
		}

	}

	@Override
	public void error(String result)
	{
		// A failure of any of the five requests is shown in the same label the form checks use.
		tv_error.setVisibility(View.VISIBLE);
		tv_error.setText(result);
	}

	private void showSchoolPop()
	{
		PickerUtils schoolPicker = PickerUtils.getInstance();
		schoolPicker.setOnOptionClickListener(new PickerUtils.OnOptionClickListener()
		{

			@Override
			public void onOptionOk(String year, String month, String day, String hour, String minute)
			{
			}

			@Override
			public void onOptionOk(int item1, int item2)
			{
			}

			@Override
			public void onOptionOk(int item)
			{
				// The position indexes mUniversityList, which lines up with the mUniversityNames
				// shown in the picker.
				mSelectedUniversity = mUniversityList.get(item);
				tv_school.setText(mSelectedUniversity.uvName);
			}
		});
		schoolPicker.showSinglePop(ll_layout, mUniversityNames);
	}

	/**
	 * Sends the chosen province's id; the reply is handled under OBTAIN_CITY in done.
	 */
	private void obtainCity(String proId)
	{
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("provinceid", proId);
		httpRequest.postMap("https://api.campus-app.example/campus/user/getCityByProvince.json", this, params, ConstantKeys.OBTAIN_CITY, true);
	}
}
