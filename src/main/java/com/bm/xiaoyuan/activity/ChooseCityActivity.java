/*
 * Builds a city picker by first asking the server for all provinces, then sending one city request
 * per province from that reply. Each city reply is parsed into City objects (with pinyin filled
 * in) and appended to cityNames, and the replies are counted. When the count reaches the number of
 * provinces, a Handler message sorts the list and attaches the adapter. After that, the letter
 * index bar scrolls to the first city with the touched initial. Tapping a row stores the city in
 * the shared app city object and returns its name as the Activity result.
 */
package com.bm.xiaoyuan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.app.ConstantKeys;
import com.bm.xiaoyuan.base.BaseCommonAdapter;
import com.bm.xiaoyuan.base.BaseFragmentActivity;
import com.bm.xiaoyuan.base.ViewHolder;
import com.bm.xiaoyuan.bean.City;
import com.bm.xiaoyuan.bean.Province;
import com.bm.xiaoyuan.widget.IndexableView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择城市界面
 * 
 */
public class ChooseCityActivity extends BaseFragmentActivity implements
		IndexableView.OnLettersUpdateListener, AdapterView.OnItemClickListener {
	private TextView tv_city;
	private ListView lv_listView;
	/** 所有省的个数 */
	private int privinceCount;
	/** 已返回城市数据的省的个数 */
	private int cityCount;
	/**
	 * Every city from every province reply, appended in arrival order; the handler sorts it in
	 * place and gives this same list to the adapter, so positions in the adapter, onItemClick and
	 * onLetterUpdate all index it.
	 */
	private ArrayList<City> cityNames;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cityNames = new ArrayList<City>();
		contentView(R.layout.activity_choose_city);
		initViews();
		initData();

	}

	private void initData() {
		// Only the province list is requested here; the city requests are chained from its reply
		// in done.
		httpRequest.postMap("https://server.campusapp.example/campusapp/user/getProvince.json", this,
				null, ConstantKeys.OBTAIN_PROVINCE, true);
	}

	@Override
	public void done(String message, int id, String result) {
		switch (id) {
		case ConstantKeys.OBTAIN_PROVINCE:
			try {
				JSONArray array = new JSONObject(result)
						.getJSONArray("provinces");
				// One city request per province, all tagged OBTAIN_CITY, so replies are told apart
				// only by how many have come back, not by province.
				for (int i = 0; i < array.length(); i++) {
					Province pro = gson.fromJson(array.getString(i),
							Province.class);
					Map<String, String> map = new LinkedHashMap<String, String>();
					map.put("provinceid", pro.proId);
					httpRequest.postMap(
							"https://server.campusapp.example/campusapp/user/getCityByProvince.json", this, map, ConstantKeys.OBTAIN_CITY,
							true);
				}
				// With an empty province array no city request is sent, cityCount is never bumped,
				// and the handler is never triggered, so the list stays empty.
				privinceCount = array.length();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case ConstantKeys.OBTAIN_CITY:
			try {
				JSONArray array = new JSONObject(result).getJSONArray("citys");
				for (int i = 0; i < array.length(); i++) {
					City city = gson
							.fromJson(array.getString(i), City.class);
					// Fills the pinyin whose first character drives the index letters and section
					// headers, so it must run before the city can be shown.
					city.parsePinyin();
					cityNames.add(city);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 所有省的城市都已返回后再排序显示（格式不对的回复也计数）
			cityCount++;
			// With 3 provinces, replies 1 and 2 only count; reply 3 sends the message, so sorting
			// and adapter setup happen once.
			if (cityCount == privinceCount) {
				// handleMessage ignores the message's what value, so any message triggers the
				// sort.
				handler.sendEmptyMessage(0x525);
			}
			break;

		default:
			break;
		}

	}

	private void initViews() {
		setTitleName("选择城市");
		tv_city = (TextView) findViewById(R.id.tv_city);
		// Shows the currently chosen city from the app object, which onItemClick overwrites.
		tv_city.setText(myApp.getCity().getCityName());
		IndexableView iv_indexView = (IndexableView) findViewById(R.id.iv_indexView);
		lv_listView = (ListView) findViewById(R.id.lv_listView);
		lv_listView.setOnItemClickListener(this);
		iv_indexView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		iv_indexView.setListener(this);
	}

	@Override
	public void onLetterUpdate(String letter) {
		// 遍历筛选数据
		for (int i = 0; i < cityNames.size(); i++) {
			// Compares the letter with the first pinyin character as a one-char string; the
			// earliest matching position is selected, and no match leaves the list where it is.
			if (TextUtils.equals(letter, cityNames.get(i).getPinyin()
					.charAt(0)
					+ "")) {
				lv_listView.setSelection(i);
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes cityNames directly, since the adapter was built on that same list.
		City city = cityNames.get(position);
		// Name, id and province id go into the shared city object; only the name goes back in the
		// result Intent.
		myApp.getCity().setCityName(city.getCityName());
		myApp.getCity().setCityId(city.getCityId());
		myApp.getCity().setFkProId(city.getFkProId());
		Intent intent = new Intent();
		intent.putExtra("cityName", city.getCityName());
		setResult(RESULT_OK, intent);
		finish();
	}
	class ChooseCityAdapter extends BaseCommonAdapter {

		public ChooseCityAdapter(Context context, List mDatas, int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(ViewHolder helper, Object item, int position) {
			// Reads cityNames by position instead of item; both refer to the list the adapter was
			// given.
			City city = cityNames.get(position);
			String currentLetter = city.getPinyin().charAt(0) + "";// 获得当前城市拼音的首字母
			if (position > 0) {// 如果当前位置大于0,则至少含有两个城市
				City privioutCity = cityNames.get(position - 1);
				String privioutLetter = privioutCity.getPinyin().charAt(0)
						+ "";// 获得前一个城市拼音的首字母
				// Example: initials b, b, c show a header at positions 0 and 2 and hide it at 1;
				// both branches set visibility so a row never keeps a stale state.
				if (currentLetter.equals(privioutLetter)) {// 如果相等,则不显示
					helper.getView(R.id.tv_index).setVisibility(View.GONE);
				} else {// 不等,则显示
					helper.getView(R.id.tv_index).setVisibility(View.VISIBLE);
					helper.setText(R.id.tv_index, currentLetter);// 显示首字母
				}
			} else {
				// 如果当前为第0个位置,则要保证正常显示
				helper.getView(R.id.tv_index).setVisibility(View.VISIBLE);
				helper.setText(R.id.tv_index, currentLetter);
			}
			helper.setText(R.id.tv_name, city.getCityName());

		}

	}


	/**
	 * Created with the Activity, so it runs on the Activity's thread; sorting and attaching the
	 * adapter happen here once all replies are counted.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Sorts by City's own ordering before any row is drawn, so headers and index lookups
			// see the sorted positions.
			Collections.sort(cityNames);
			ChooseCityAdapter adapter = new ChooseCityAdapter(
					ChooseCityActivity.this, cityNames,
					R.layout.layout_item_choose_city);
			lv_listView.setAdapter(adapter);
		};
	};
}
