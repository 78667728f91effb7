/*
 * Searches either shop goods or campus tasks from one keyword box and shows the results in a
 * pull-to-refresh XListView. The mode is chosen once by the isFromShoppingMall intent extra. A
 * magnifier tap or the Enter key stores the trimmed keyword in content, resets currentPage to 1
 * and posts a first-page request. onRefresh repeats that request with the stored keyword, and
 * onLoadMore raises currentPage and asks for the next page. Every reply arrives in done(), where
 * the request code decides whether the list is replaced or appended and whether more loading is
 * allowed. Tapping a row opens the matching detail screen and closes this search.
 */
package com.bm.xiaoyuan.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.app.ConstantKeys;
import com.bm.xiaoyuan.base.BaseCommonAdapter;
import com.bm.xiaoyuan.base.BaseFragmentActivity;
import com.bm.xiaoyuan.base.ViewHolder;
import com.bm.xiaoyuan.bean.MallItem;
import com.bm.xiaoyuan.bean.Task;
import com.bm.xiaoyuan.util.DensityUtils;
import com.bm.xiaoyuan.util.KeyBoardUtils;
import com.bm.xiaoyuan.util.ToastUtil;
import com.bm.xiaoyuan.widget.XListView;
import com.bm.xiaoyuan.widget.XListView.IXListViewListener;
import com.nostra13.universalimageloader.core.ImageLoader;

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

public class GlobalSchoolSearchActivity extends BaseFragmentActivity implements
		OnClickListener,IXListViewListener, OnItemClickListener {
	private EditText et_content;
	private XListView lv_listview;
	/**
	 * Task results behind MyTaskAdapter; cleared by each first-page reply, appended by load-more
	 * replies, and read by position in both the adapter and onItemClick.
	 */
	private List<Task> tasks;
	/**
	 * Goods results behind MyShoppingCarDetailAdatper, kept the same way as tasks.
	 */
	private List<MallItem> commodityList;
	private MyTaskAdapter taskAdapter;
	private MyShoppingCarDetailAdatper commodityAdatper;
	/**
	 * Read once from the launching intent; it picks goods or tasks in every request, every reply
	 * branch and every row click.
	 */
	private boolean isFromShoppingMall;
	private ImageView iv_fangjajing;
	/**
	 * Last submitted keyword, reused by onRefresh and onLoadMore so paging keeps the same search
	 * even if the box text changes afterwards; it stays null until the first search.
	 */
	private String content;
	/**
	 * 1-based page number sent as pageno; a new search or a refresh sets it to 1, and each
	 * load-more adds one.
	 */
	private int currentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView(R.layout.activity_global_school_search);
		// The extra defaults to false, so a launch without it runs in task-search mode.
		isFromShoppingMall = getIntent().getBooleanExtra("isFromShoppingMall", false);
		commodityList = new ArrayList<MallItem>();
		tasks = new ArrayList<Task>();
		initViews();
		lv_listview = (XListView) findViewById(R.id.lv_listView);
		lv_listview.setPullRefreshEnable(true);
		lv_listview.setXListViewListener(this);
		lv_listview.setRefreshTime(getTime());
		lv_listview.setOnItemClickListener(this);
		
	}

	private void initViews() {
		RelativeLayout rl_search_frame = findRelativeLayoutById(R.id.rl_search_frame);
		rl_search_frame.setVisibility(View.VISIBLE);
		et_content = findEditTextById(R.id.et_content);
		et_content.setHint("搜索");
		iv_fangjajing = (ImageView) findViewById(R.id.iv_fangjajing);
		ImageButton ib_left = findImageButtonById(R.id.ib_left);
		ib_left.setVisibility(View.GONE);
		// The cast requires the frame's parent to be a RelativeLayout; with the left button
		// hidden, the frame is pinned left with a 10dp margin and a 300dp width.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_search_frame.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.leftMargin = DensityUtils.dp2px(10);
		params.width = DensityUtils.dp2px(300);
		rl_search_frame.setLayoutParams(params);
		et_content.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the ACTION_DOWN half of an Enter press triggers, so one press runs the
				// search once rather than on both down and up.
				if(keyCode==KeyEvent.KEYCODE_ENTER
				           && event.getAction()==KeyEvent.ACTION_DOWN){
					KeyBoardUtils.closeKeybord(et_content, GlobalSchoolSearchActivity.this);
				     // Routes Enter through the magnifier click path, so typing Enter and tapping
				     // the icon send identical requests; returning false still lets the EditText
				     // handle the key.
				     onClick(iv_fangjajing);
				}
				return false;
			}
		});
		ImageView iv_fangdajing = findImageViewById(R.id.iv_fangjajing);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_fangdajing.getLayoutParams();
		// A 265dp left margin places the magnifier near the right edge inside the 300dp frame.
		layoutParams.leftMargin = DensityUtils.dp2px(265);
		iv_fangdajing.setLayoutParams(layoutParams);
		TextView tv_right = findTextViewById(R.id.tv_right);
		tv_right.setText("取消");
		tv_right.setTextColor(Color.RED);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setOnClickListener(this);
		iv_fangjajing.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_right:
			// HomeActivity's GoShoppingMallReceiver listens for the go_shoppingcar action and
			// switches to its mall tab before this screen finishes.
			if (isFromShoppingMall) {//back to ShoppingMallFragment
				Intent intent = new Intent();
				intent.setAction("go_shoppingcar");
				sendBroadcast(intent);
			}
			finish();
			break;
		case R.id.iv_fangjajing:
			// Trimming makes a whitespace-only entry count as empty, so it gets the prompt toast
			// and no request is sent.
			content = et_content.getText().toString().trim();
			currentPage = 1;
			if (TextUtils.isEmpty(content)) {
				ToastUtil.showLong(this, "请输入搜索内容");
			}else{
				if (isFromShoppingMall) {//search goods
					Map<String, String> params = new LinkedHashMap<String, String>();
					params.put("name", content);
					params.put("pageno", "" + currentPage);
					// Goods pages hold 6 items, and done() compares the reply length against the
					// same 6.
					params.put("psize", "6");
					httpRequest.postMap("https://shop.example/javamall//shop/goodsList/appGoods!getGoodsSou.do", this, params,
							ConstantKeys.SHOPPINGMALL_SEARCH, true);
				}else{//search tasks
					Map<String, String> params = new LinkedHashMap<String, String>();
					params.put("keyword",content);
					params.put("pageno", "" + currentPage);
					// Task search is scoped to the current city's university id and the logged-in
					// user's key; limit 10 matches the threshold of 10 that done() uses.
					params.put("uid",""+myApp.getCity().getUniversityId());
					params.put("userkey", myApp.getLoginUser().userkey);
					params.put("limit", "10");
					httpRequest.postMap("https://server.example/app/task/searchTask.json", this, params,
							ConstantKeys.SEARCH_TASK, true);
				}
					
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void done(String message, int requestCode, String result) {
		// Each requestCode here is the one given to postMap, which separates first-page replies
		// (replace the list) from load-more replies (append).
		switch (requestCode) {
		case ConstantKeys.SEARCH_TASK:
			try {
				JSONObject jsonObject = new JSONObject(result);
				JSONArray jsonArray = jsonObject.getJSONArray("tasks");
				// Clearing before adding makes a new search or refresh replace the old rows
				// instead of stacking on them.
				tasks.clear();
				if (jsonArray == null || jsonArray.length() == 0) {
					ToastUtil.showLong(this, "无此记录");
				}
					// A short page means no later page exists: 7 rows is under 10, so pull-up and
					// auto-load are turned off; a full page of 10 turns them back on.
					if (jsonArray.length() < 10) {
						lv_listview.setPullLoadEnable(false);
						lv_listview.setAutoLoadEnable(false);
					}else{
						lv_listview.setPullLoadEnable(true);
						lv_listview.setAutoLoadEnable(true);
					}
					for (int j = 0; j < jsonArray.length(); j++) {
						Task task = gson.fromJson(jsonArray.getString(j), Task.class);
						tasks.add(task);
					}
					// The adapter is created and bound on the first reply only; later replies just
					// notify it, because it wraps this same tasks list instance.
					if (taskAdapter == null) {
						taskAdapter = new MyTaskAdapter(this, tasks, R.layout.layout_item_home_pager);
						lv_listview.setAdapter(taskAdapter);
					}else{
						taskAdapter.notifyDataSetChanged();
					}

					// Only a pull-down refresh sets the refreshing state, so a reply to a
					// search-button request skips this step.
					if (lv_listview.isRefreshing()) {
						lv_listview.stopRefresh();
						lv_listview.setRefreshTime(getTime());
					}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
			case ConstantKeys.SEARCH_TASK_LOAD_MORE:
				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONArray jsonArray = jsonObject.getJSONArray("tasks");
					// An empty next page marks the end of results through setNoData; otherwise the
					// rows are appended to the existing list.
					if (jsonArray.length() == 0) {
						lv_listview.setNoData();
					}else{
						for (int j = 0; j < jsonArray.length(); j++) {
							Task task = gson.fromJson(jsonArray.getString(j), Task.class);
							tasks.add(task);
						}
						// This relies on the adapter that the first-page reply created.
						taskAdapter.notifyDataSetChanged();
						if (lv_listview.isLodingMore()) {
							lv_listview.stopLoadMore();
							lv_listview.setRefreshTime(getTime());
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
		case ConstantKeys.SHOPPINGMALL_SEARCH:
			try {
				JSONObject jsonObject = new JSONObject(result);
				JSONArray jsonArray = jsonObject.getJSONArray("goodsList");
				commodityList.clear();
				if (jsonArray == null || jsonArray.length() == 0) {
					ToastUtil.showLong(this, "无此记录");
				}
					// Same end-of-results rule as tasks, with a page size of 6: for example, 4
					// goods disables loading more.
					if (jsonArray.length() < 6) {
						lv_listview.setPullLoadEnable(false);
						lv_listview.setAutoLoadEnable(false);
					}else{
						lv_listview.setPullLoadEnable(true);
						lv_listview.setAutoLoadEnable(true);
					}
					for (int j = 0; j < jsonArray.length(); j++) {
						MallItem commodity = gson.fromJson(jsonArray.getString(j), MallItem.class);
						commodityList.add(commodity);
					}
					if (commodityAdatper == null) {
						commodityAdatper = new MyShoppingCarDetailAdatper(this, commodityList, R.layout.layout_item_shopping_mall);
						lv_listview.setAdapter(commodityAdatper);
					}else{
						commodityAdatper.notifyDataSetChanged();
					}
					
					if (lv_listview.isRefreshing()) {
						lv_listview.stopRefresh();
						lv_listview.setRefreshTime(getTime());
					}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case ConstantKeys.SHOPPINGMALL_SEARCH_LOAD_MORE:
			try {
				JSONObject jsonObject = new JSONObject(result);
				JSONArray jsonArray = jsonObject.getJSONArray("goodsList");
				if (jsonArray.length() == 0) {
						lv_listview.setNoData();
				}else{
					for (int j = 0; j < jsonArray.length(); j++) {
						MallItem commodity = gson.fromJson(jsonArray.getString(j), MallItem.class);
						commodityList.add(commodity);
					}
					commodityAdatper.notifyDataSetChanged();
					if (lv_listview.isLodingMore()) {
						lv_listview.stopLoadMore();
						lv_listview.setRefreshTime(getTime());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		// Reply to the cart icon's add request in MyShoppingCarDetailAdatper; only a success toast
		// is shown and the reply body is not read.
		case ConstantKeys.add_shop_car:
				ToastUtil.showLong(this, "成功加入购物车!");
			break;

		default:
			break;
		}
	}
	
	/**
	 * Header timestamp in month-day hour:minute form, for example 03-07 14:05.
	 */
	private String getTime() {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
				Locale.CHINA);
		return format.format(new Date());
	}

	/**
	 * Pull-down reloads page 1 with the stored keyword and uses the first-page request codes, so
	 * done() replaces the list.
	 */
	@Override
	public void onRefresh() {
		currentPage = 1;
		if (isFromShoppingMall) {
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("name", content);
			params.put("pageno", "" + currentPage);
			params.put("psize", "6");
			httpRequest.postMap("https://shop.example/javamall//shop/goodsList/appGoods!getGoodsSou.do", this, params,
					ConstantKeys.SHOPPINGMALL_SEARCH, true);
		}else{
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("keyword",content);
			params.put("pageno", "" + currentPage);
			params.put("uid",""+myApp.getCity().getUniversityId());
			params.put("userkey", myApp.getLoginUser().userkey);
			params.put("limit", "10");
			httpRequest.postMap("https://server.example/app/task/searchTask.json", this, params,
					ConstantKeys.SEARCH_TASK, true);
		}
	}
	
	@Override
	public void onLoadMore() {
		// Incremented before the request, so after a first search (page 1) the first load-more
		// asks for page 2.
		currentPage ++;
		if (isFromShoppingMall) {
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("name", content);
			params.put("pageno", "" + currentPage);
			params.put("psize", "6");
			httpRequest.postMap("https://shop.example/javamall//shop/goodsList/appGoods!getGoodsSou.do", this, params,
					ConstantKeys.SHOPPINGMALL_SEARCH_LOAD_MORE, true);
		}else{
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("keyword",content);
			params.put("pageno", "" + currentPage);
			params.put("uid",""+myApp.getCity().getUniversityId());
			params.put("userkey", myApp.getLoginUser().userkey);
			params.put("limit", "10");
			httpRequest.postMap("https://server.example/app/task/searchTask.json", this, params,
					ConstantKeys.SEARCH_TASK_LOAD_MORE, true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (isFromShoppingMall) {
			// The position count includes XListView header rows, so subtracting the header count
			// gives the list index; with one header, position 1 is item 0.
			MallItem commodity = commodityList.get(position - lv_listview.getHeaderViewsCount());
			Bundle bundle = new Bundle();
			// goodsID is preferred, and goodsId is used when goodsID is empty.
			if (TextUtils.isEmpty(commodity.goodsID)) {
				bundle.putString("goodsID", commodity.goodsId);
			}else{
				bundle.putString("goodsID", commodity.goodsID);
			}
			openActivity(CommodityDetailActivity.class,bundle);
		}else{
			Task task = tasks.get(position - lv_listview.getHeaderViewsCount());
			Bundle bundle = new Bundle();
			bundle.putString("taskTypeId", task.id);
			// Type "1" opens the video detail and "2" the plain task detail; any other type opens
			// nothing, yet the screen still closes below.
			if ("1".equals(task.type)) {
				openActivity(VideoTaskDetailActivity.class, bundle);
			}else if("2".equals(task.type)){
				openActivity(TaskDetailActivity.class, bundle);
			}
		}
		finish();
	}
	
	/**
	 * Renders a task row from layout_item_home_pager, reading the activity's tasks list by
	 * position rather than the item argument.
	 */
	class MyTaskAdapter extends BaseCommonAdapter{

		public MyTaskAdapter(Context context, List mDatas, int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(ViewHolder helper, Object item, int position) {
			ImageView iv_ad = helper.getView(R.id.iv_ad);
			// The layout's ad image is always hidden in search results.
			iv_ad.setVisibility(View.GONE);
			Task task = tasks.get(position);
			ImageView iv_pic = helper.getView(R.id.iv_pic);
			TextView tv_title = helper.getView(R.id.tv_title);
			TextView tv_time = helper.getView(R.id.tv_time);
			TextView tv_content = helper.getView(R.id.tv_content);
			TextView tv_price = helper.getView(R.id.tv_price);
			ImageLoader.getInstance().displayImage(task.logo, iv_pic,myApp.options);
			// Titles over 10 characters show the first 10 plus "..." (a 14-character name shows 10
			// and the ellipsis); content uses the same rule with 30.
			if (task.taskName.length()>10) {
				tv_title.setText(task.taskName.substring(0,10) + "...");
			}else{
				tv_title.setText(task.taskName);
			}
			tv_time.setText(task.startDate);
			if (task.content.length()>30) {
				tv_content.setText(task.content.substring(0,30) + "...");
			}else{
				tv_content.setText(task.content);
			}
			tv_price.setText(task.money);
			
		}

		
		
	}
	
	/**
	 * Renders a goods row from layout_item_shopping_mall, reading commodityList by position, and
	 * wires a per-row add-to-cart button.
	 */
	class MyShoppingCarDetailAdatper extends BaseCommonAdapter{


		public MyShoppingCarDetailAdatper(Context context,
				List mDatas, int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(ViewHolder helper, Object item, int position) {
			final MallItem mallItem = commodityList.get(position);
			ImageView iv_pic = helper.getView(R.id.iv_pic);
			ImageView iv_shopping_car = helper.getView(R.id.iv_shopping_car);
			// imageDefault is used when it is non-null and non-empty; otherwise imageFile is
			// loaded.
			if (mallItem.imageDefault != null && !"".equals(mallItem.imageDefault)) {
				ImageLoader.getInstance().displayImage(mallItem.imageDefault,iv_pic,myApp.options);
			}else{
				ImageLoader.getInstance().displayImage(mallItem.imageFile,iv_pic,myApp.options);
			}
				TextView tv_title = helper.getView(R.id.tv_title);
				TextView tv_price = helper.getView(R.id.tv_price);
				
				tv_title.setText(mallItem.name);
				tv_price.setText(mallItem.price);
				// The final mallItem is captured so each row's cart icon posts its own item; the
				// reply comes back to done() under add_shop_car.
				iv_shopping_car.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Map<String, String> cartParams = new LinkedHashMap<String, String>();
						cartParams.put("userKey", myApp.getLoginUser().userkey);
						cartParams.put("name", mallItem.name);
						cartParams.put("price", mallItem.price);
						// Here goodsId is preferred and goodsID is the fallback, the reverse of
						// the order in onItemClick.
						if (TextUtils.isEmpty(mallItem.goodsId)) {
							cartParams.put("goodsID", mallItem.goodsID);
						}else{
							cartParams.put("goodsID", mallItem.goodsId);
						}
						httpRequest.postMap("https://shop.example/javamall//shop/cart/appCart!addGoodsCart.do", GlobalSchoolSearchActivity.this, cartParams,
								ConstantKeys.add_shop_car, true);
						
					}
				});
		}

	

		
		
	}

}
