/*
 * Shows the logged-in user's reward balance above a paged list of their consumption records. The
 * balance is fetched in onStart, so it is reloaded each time the screen becomes visible again, for
 * example after returning from RechargeActivity. The record list starts at page 1 in onCreate.
 * Pull-to-refresh resets to page 1 and replaces the list, while load-more asks for the next page
 * and appends to it. Every response comes back through done(), which uses the request code to pick
 * the branch, and all branches change the one list that the adapter also holds.
 */
package com.bm.xiaoyuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.app.ConstantKeys;
import com.bm.xiaoyuan.base.BaseCommonAdapter;
import com.bm.xiaoyuan.base.BaseFragmentActivity;
import com.bm.xiaoyuan.base.ViewHolder;
import com.bm.xiaoyuan.bean.MyMoney;
import com.bm.xiaoyuan.bean.MyMoneyWaterItem;
import com.bm.xiaoyuan.util.DensityUtils;
import com.bm.xiaoyuan.util.ScreenUtils;
import com.bm.xiaoyuan.widget.XListView;
import com.bm.xiaoyuan.widget.XListView.IXListViewListener;
import com.bm.xiaoyuan.widget.dialog.DialogManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardStoreActivity extends BaseFragmentActivity implements
		OnClickListener, IXListViewListener {
	private XListView lv_listView;
	/**
	 * One-based page number sent as "pageno". onRefresh resets it to 1, and onLoadMore increments
	 * it before sending its request.
	 */
	private int currentPage = 1;
	/**
	 * The adapter holds this same list instance, so it is only cleared and refilled in place and
	 * never reassigned; notifyDataSetChanged then redraws it.
	 */
	private List<MyMoneyWaterItem> list;
	/**
	 * Created on the first first-page response and reused after that.
	 */
	private BaseCommonAdapter adatper;
	private TextView tv_price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView(R.layout.activity_reward_store);
		setTitleName("我的赏金库");		
		TextView tv_right = findTextViewById(R.id.tv_right);
		Button btn_recharge = (Button) findViewById(R.id.btn_recharge);
		tv_right.setText("商城");
		tv_right.setVisibility(View.VISIBLE);
		tv_price = (TextView) findViewById(R.id.tv_price);
		lv_listView = (XListView) findViewById(R.id.lv_listView);
		lv_listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		lv_listView.setRefreshTime(getTime());
		// 给ListView添加footerView
		View footerView = new View(this);
		footerView.setLayoutParams(new LayoutParams(ScreenUtils
				.getScreenWidth(), DensityUtils.dp2px(6)));
		lv_listView.addFooterView(footerView);
		lv_listView.setPullRefreshEnable(true);
		lv_listView.setXListViewListener(this);
		list = new ArrayList<MyMoneyWaterItem>();
		// Only the first page is requested here; the balance request is left to onStart.
		myMoneyWater();

		tv_right.setOnClickListener(this);
		btn_recharge.setOnClickListener(this);

	}

	@Override
	protected void onStart() {
		super.onStart();
		requestMoney();
	}

	/**
	 * 刷新时间
	 * 
	 */
	private String getTime() {
		// Formats the current time as month-day hour:minute, which the list shows as its last
		// refresh time.
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
				.format(new Date());
	}

	/**
	 * 获取赏金库金额
	 */
	public void requestMoney() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("userkey", myApp.getLoginUser().userkey);
		httpRequest.postMap("https://api.campusapp.example/app/user/getMyMoney.json", this, params,
				ConstantKeys.my_money, true);

	}

	/**
	 * 消费记录
	 */
	public void myMoneyWater() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("userkey", myApp.getLoginUser().userkey);
		params.put("pageno", currentPage + "");
		// The page size of 6 must match the "< 6" check in done(), which decides whether more
		// pages can be loaded.
		params.put("limit", "6");
		httpRequest.postMap("https://api.campusapp.example/app/user/getUserConsumeLog.json", this, params,
				ConstantKeys.my_money_water,false);
	}

	@Override
	public void done(String message, int requestCode, String response) {
		switch (requestCode) {
		case ConstantKeys.my_money:
			// The balance string from the response is displayed as-is, without reformatting.
			MyMoney myMoney = gson.fromJson(response, MyMoney.class);
			tv_price.setText(myMoney.getMoney());
			break;
		case ConstantKeys.my_money_water:
			try {
				JSONObject jsonObject = new JSONObject(response);
				JSONArray array = jsonObject.getJSONArray("consumeLogs");
				// A first-page response replaces the list instead of appending, so a refresh does
				// not duplicate rows.
				list.clear();
				// A page with fewer than 6 rows is taken as the last one, so loading more is
				// turned off. A full page of exactly 6 keeps it on, and if the next page comes
				// back empty, the load-more branch ends paging.
				if (array.length() < 6) {
					lv_listView.setPullLoadEnable(false);
					lv_listView.setAutoLoadEnable(false);
				} else {
					lv_listView.setPullLoadEnable(true);
					lv_listView.setAutoLoadEnable(true);
				}
				for (int j = 0; j < array.length(); j++) {
					MyMoneyWaterItem myMoneyWaterItem = gson.fromJson(
							array.getString(j), MyMoneyWaterItem.class);
					list.add(myMoneyWaterItem);
				}
				if (adatper == null) {
					adatper = new BaseCommonAdapter<MyMoneyWaterItem>(this,
							list, R.layout.layout_item_reward_store) {
						@Override
						public void convert(ViewHolder helper,
								MyMoneyWaterItem item, int position) {
							TextView tv_price = (TextView) helper
									.getView(R.id.tv_price);
							TextView tv_time = (TextView) helper
									.getView(R.id.tv_time);
							TextView tv_content = (TextView) helper
									.getView(R.id.tv_content);
							tv_time.setText(list.get(position).getCreateDate());
							tv_content.setText(list.get(position).getContent());
							tv_price.setText(list.get(position).getMoney());
							// matches() tests the whole string: an optional minus, at least one
							// digit, then anything. "-12.50" or "30" match and are shown gray,
							// while a value such as "+5" does not start with a digit and is shown
							// red.
							Boolean strResult = list.get(position).getMoney()
									.matches("-?[0-9]+.*[0-9]*");
							if (!strResult) {
								tv_price.setTextColor(getResources().getColor(
										R.color.red));
							} else {
								tv_price.setTextColor(getResources().getColor(
										R.color.gray_deep));
							}

						}

					};
					lv_listView.setAdapter(adatper);

				} else {
					adatper.notifyDataSetChanged();
				}
				// The first load in onCreate is not a pull gesture, so the refresh header is
				// stopped only when it is actually showing.
				if (lv_listView.isRefreshing()) {
					lv_listView.stopRefresh();
					lv_listView.setRefreshTime(getTime());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case ConstantKeys.my_money_water_more:
			try {
				JSONObject jsonObject = new JSONObject(response);
				JSONArray array = jsonObject.getJSONArray("consumeLogs");
				// An empty page marks the end of the data, and the method returns without touching
				// the list.
				if (array.length() == 0) {
					lv_listView.setNoData();
					return;
				}
				for (int j = 0; j < array.length(); j++) {
					MyMoneyWaterItem myMoneyWaterItem = gson.fromJson(
							array.getString(j), MyMoneyWaterItem.class);
					// Load-more results are appended after the rows already shown.
					list.add(myMoneyWaterItem);
				}
				adatper.notifyDataSetChanged();
				if (lv_listView.isLodingMore()) {
					lv_listView.stopLoadMore();
					lv_listView.setRefreshTime(getTime());
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both payment options in the dialog close it first and then open the same recharge
		// screen.
		case R.id.tv_wechat_pay:
			DialogManager.getInstance().disMissDialog();
			openActivity(RechargeActivity.class);
			break;
		case R.id.tv_alipay:
			DialogManager.getInstance().disMissDialog();
			openActivity(RechargeActivity.class);
			break;
		case R.id.btn_recharge:
			openActivity(RechargeActivity.class);
			break;
		case R.id.tv_right:
			// Sends the "go_shoppingcar" broadcast and closes this screen; whatever listens for
			// that action takes over from there.
			sendBroadcast(new Intent("go_shoppingcar"));
			finish();
			break;
		}

	}

	@Override
	public void onRefresh() {
		// Refreshing always restarts from page 1; done() then replaces the list.
		currentPage = 1;
		myMoneyWater();
	}

	@Override
	public void onLoadMore() {
		// Builds the same parameters as myMoneyWater but uses the my_money_water_more request
		// code, so done() appends the rows rather than replacing them.
		currentPage += 1;
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("userkey", myApp.getLoginUser().userkey);
		params.put("pageno", currentPage + "");
		params.put("limit", "6");
		httpRequest.postMap("https://api.campusapp.example/app/user/getUserConsumeLog.json", this, params,
				ConstantKeys.my_money_water_more,true);

	}
}
