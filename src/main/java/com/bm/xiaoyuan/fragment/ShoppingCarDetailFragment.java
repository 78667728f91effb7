/*
 * Shows one category of mall goods as a pull-to-refresh list whose header is an auto-advancing
 * banner pager with position dots. The category flag from the arguments goes into every goods
 * request, and all server replies come back through done(), dispatched by request id: a first page
 * replaces mList, a load-more page is appended to it, banners fill bannerList, and a cart add
 * shows a toast. The banner timer is created with the view, scheduled only once banners exist, and
 * cancelled and rebuilt across onStop/onStart. The sort order is shared state, so refresh and
 * load-more reuse whatever obtainPriceData last set.
 */
package com.bm.xiaoyuan.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.activity.CommodityDetailActivity;
import com.bm.xiaoyuan.adapter.PollPicAdapter;
import com.bm.xiaoyuan.app.ConstantKeys;
import com.bm.xiaoyuan.base.BaseCommonAdapter;
import com.bm.xiaoyuan.base.BaseFragment;
import com.bm.xiaoyuan.base.ViewHolder;
import com.bm.xiaoyuan.bean.Banner;
import com.bm.xiaoyuan.bean.MallItem;
import com.bm.xiaoyuan.util.DensityUtils;
import com.bm.xiaoyuan.util.ScreenUtils;
import com.bm.xiaoyuan.util.ToastUtil;
import com.bm.xiaoyuan.widget.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车的Item
 */
public class ShoppingCarDetailFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener,
		XListView.IXListViewListener {

	private String flag; // 商品类别
	private ViewPager vp_viewPager;
	private LinearLayout ll_dots;
	private XListView lv_listView;
	private List<MallItem> mList;
	/**
	 * Index within bannerList of the dot drawn filled, kept as pager position modulo the banner
	 * count.
	 */
	private int currentPager;
	private List<Banner> bannerList;
	/**
	 * Page number sent as pageno; reset to 1 by refresh and by obtainPriceData, and incremented by
	 * load-more.
	 */
	private int currentPage = 1;
	private MyShoppingCarDetailAdatper adatper;
	private ViewPagerTimerTask task;
	private Timer timer;
	/**
	 * Sort order last requested; refresh and load-more resend it so later pages keep the same
	 * ordering.
	 */
	private int order = 1;

	@Override
	public void setTitleData() {

	}

	@Override
	public View getContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View inflate = inflater.inflate(R.layout.fragment_shopping_car_detail,
				container, false);
		// The banner layout is inflated on its own and added as a list header, so it scrolls with
		// the goods and takes list position 0.
		View viewpager = View.inflate(mActivity, R.layout.layout_viewpager,
				null);
		ll_dots = (LinearLayout) viewpager.findViewById(R.id.ll_dots);
		vp_viewPager = (ViewPager) viewpager.findViewById(R.id.vp_viewPager);
		lv_listView = (XListView) inflate.findViewById(R.id.lv_listView);
		lv_listView.addHeaderView(viewpager);
		lv_listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		vp_viewPager.setOnPageChangeListener(this);
		// A blank row 6dp high at the bottom of the list, with no goods item behind it.
		View footerView = new View(getActivity());
		footerView.setLayoutParams(new AbsListView.LayoutParams(ScreenUtils
				.getScreenWidth(), DensityUtils.dp2px(6)));
		lv_listView.addFooterView(footerView);

		lv_listView.setPullRefreshEnable(true);
		lv_listView.setXListViewListener(this);
		lv_listView.setRefreshTime(getTime());
		lv_listView.setOnItemClickListener(this);
		mList = new ArrayList<MallItem>();
		bannerList = new ArrayList<Banner>();
		// The "flag" argument must be set before the view is built; it is the only thing that
		// tells the three instances apart.
		flag = getArguments().getString("flag");
		// Because the timer exists here, the first onStart leaves it unscheduled; the banner
		// response schedules it once there is something to rotate.
		timer = new Timer();
		task = new ViewPagerTimerTask();
		return inflate;
	}

	/**
	 * Rebuilds every dot on each call, filling only the one at currentPager, so it must run after
	 * currentPager changes.
	 */
	private void addDots() {
		LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ps.rightMargin = DensityUtils.dp2px(5);
		ll_dots.removeAllViews();
		for (int i = 0; i < bannerList.size(); i++) {
			ImageView iv = new ImageView(mActivity);
			if (i == currentPager) {
				iv.setImageResource(R.drawable.dot_sliod);
			} else {
				iv.setImageResource(R.drawable.dot_empty);
			}
			iv.setLayoutParams(ps);
			ll_dots.addView(iv);
		}
	}

	class ViewPagerTimerTask extends TimerTask {
		@Override
		public void run() {
			// TimerTask runs on the Timer's own thread, so it only posts a message, and the
			// handler moves the pager on the UI thread.
			handler.sendEmptyMessage(17);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (timer == null) {
			timer = new Timer();
			task = new ViewPagerTimerTask();
			if (bannerList.size() > 0) timer.schedule(task, 5000, 5000);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// A cancelled Timer cannot be scheduled again, so both timer and task are dropped and
		// onStart builds fresh ones.
		if (timer != null) {
			timer.cancel();
			timer = null;
			task = null;
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each tick advances one page; the handler ignores the message code.
			vp_viewPager.setCurrentItem(vp_viewPager.getCurrentItem() + 1);
		}
	};

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Banners and the first goods page are requested together, and their replies may arrive in
		// either order.
		httpRequest.postMap("https://server.campus-mall.example/mall/task/getShopBanners.json",
				this, null, ConstantKeys.MALL_BBANNER, true);
		obtainPriceData(1);
	}

	/**
	 * 加载价格数据
	 */
	public void obtainPriceData(int order) {
		// Called from the mall fragment to re-sort this list; it stores the order for later pages
		// and restarts at page 1, so the reply replaces the whole list.
		this.order = order;
		currentPage = 1;
		Map<String, String> postMap = new LinkedHashMap<String, String>();
		postMap.put("flag", flag);
		postMap.put("pageno", currentPage + "");
		postMap.put("psize", "10");
		postMap.put("order", order + "");
		httpRequest.postMap("https://campus-mall.example/javamall//shop/goodsList/appGoods!getGoodsAllList.do",
				this, postMap, ConstantKeys.MALL_HOME_PAGE, true);
	}

	@Override
	public void done(String message, int id, String daMsg) {
		switch (id) {
		case ConstantKeys.MALL_HOME_PAGE:
			try {
				JSONArray array = new JSONObject(daMsg)
						.getJSONArray("goodsList");
				mList.clear();
				// The page size is 10, so a page shorter than that is the last one and load-more
				// is switched off; a full page switches it back on.
				if (array.length() < 10) {
					lv_listView.setPullLoadEnable(false);
					lv_listView.setAutoLoadEnable(false);
				} else {
					lv_listView.setPullLoadEnable(true);
					lv_listView.setAutoLoadEnable(true);
				}
				for (int i = 0; i < array.length(); i++) {
					MallItem item = gson.fromJson(array.getString(i),
							MallItem.class);
					mList.add(item);
				}
				// The adapter wraps mList itself, so later changes only need a notify.
				if (adatper == null) {
					adatper = new MyShoppingCarDetailAdatper(mActivity, mList,
							R.layout.layout_item_shopping_mall);
					lv_listView.setAdapter(adatper);
				} else {
					adatper.notifyDataSetChanged();
				}
				if (lv_listView.isRefreshing()) {
					lv_listView.stopRefresh();
					lv_listView.setRefreshTime(getTime());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case ConstantKeys.MALL_HOME_PAGE_LOAD_MORE:
			try {
				JSONArray array = new JSONObject(daMsg)
						.getJSONArray("goodsList");
				// An empty page marks the list as having no more data and returns before
				// stopLoadMore.
				if (array.length() == 0) {
					lv_listView.setNoData();
					return;
				}
				for (int i = 0; i < array.length(); i++) {
					MallItem item = gson.fromJson(array.getString(i),
							MallItem.class);
					mList.add(item);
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
		case ConstantKeys.MALL_BBANNER:
			try {
				// Banners are appended to bannerList without clearing it first.
				JSONArray array = new JSONObject(daMsg).getJSONArray("banner");
				for (int i = 0; i < array.length(); i++) {
					Banner item = gson.fromJson(array.getString(i),
							Banner.class);
					bannerList.add(item);
				}
				if (bannerList == null || bannerList.size() == 0) {
					return;
				}
				PollPicAdapter mPollAdapter = new PollPicAdapter<>(getActivity(), bannerList,
						true);
				vp_viewPager.setAdapter(mPollAdapter);
				// Starting at a multiple of the banner count makes position % size equal 0, so the
				// first banner and first dot line up; with 3 banners it starts at 30000.
				vp_viewPager.setCurrentItem(bannerList.size() * 10000);
				// stopped (no timer): onStart schedules it
				if (timer != null) timer.schedule(task, 5000, 5000);
				addDots();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		// Reply to the cart request posted from a row's cart icon.
		case ConstantKeys.add_shop_car:
			ToastUtil.showLong(mActivity, "成功加入购物车!");
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		position -= lv_listView.getHeaderViewsCount();
		// header and footer rows have no goods item behind them
		if (position < 0 || position >= mList.size()) {
			return;
		}
		MallItem mallItem = mList.get(position);
		Bundle data = new Bundle();
		// Goods may carry their id under either field name; goodsID is used when present, else
		// goodsId.
		if (TextUtils.isEmpty(mallItem.goodsID)) {
			data.putString("goodsID", mallItem.goodsId);
		} else {
			data.putString("goodsID", mallItem.goodsID);
		}
		openActivity(CommodityDetailActivity.class, data);

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Maps the ever-growing pager position back to a banner index, e.g. position 30004 with 3
		// banners gives 1.
		currentPager = position % bannerList.size();
		addDots();
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * 获取当前时间
	 */
	private String getTime() {
		// Month-day hour:minute, shown as the list's last refresh time.
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
				.format(new Date());
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Same request as obtainPriceData with the stored order, answered under the first-page id
		// so the reply replaces the list.
		currentPage = 1;
		Map<String, String> postMap = new LinkedHashMap<String, String>();
		postMap.put("flag", flag);
		postMap.put("pageno", currentPage + "");
		postMap.put("psize", "10");
		postMap.put("order", order + "");
		httpRequest.postMap("https://campus-mall.example/javamall//shop/goodsList/appGoods!getGoodsAllList.do",
				this, postMap, ConstantKeys.MALL_HOME_PAGE, true);
	}

	@Override
	public void onLoadMore() {
		// The page number moves on before the request, and the reply is appended under the
		// load-more id.
		currentPage++;
		Map<String, String> postMap = new LinkedHashMap<String, String>();
		postMap.put("flag", flag);
		postMap.put("pageno", currentPage + "");
		postMap.put("psize", "10");
		postMap.put("order", order + "");
		httpRequest.postMap("https://campus-mall.example/javamall//shop/goodsList/appGoods!getGoodsAllList.do",
				this, postMap, ConstantKeys.MALL_HOME_PAGE_LOAD_MORE, true);
	}

	class MyShoppingCarDetailAdatper extends BaseCommonAdapter {
		public MyShoppingCarDetailAdatper(Context context, List mDatas,
				int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void convert(ViewHolder helper, Object item, int position) {
			// Reads from mList directly; it is the same list the adapter was built with.
			final MallItem mallItem = mList.get(position);
			ImageView iv_pic = helper.getView(R.id.iv_pic);
			ImageView iv_shopping_car = helper.getView(R.id.iv_shopping_car);
			ImageLoader.getInstance().displayImage(mallItem.imageDefault,
					iv_pic, myApp.options);
			TextView tv_title = helper.getView(R.id.tv_title);
			TextView tv_price = helper.getView(R.id.tv_price);
			tv_title.setText(mallItem.name);
			tv_price.setText(mallItem.price);
			iv_shopping_car.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, String> postMap = new LinkedHashMap<String, String>();
					// Needs a logged-in user, since the user key is read on every tap.
					postMap.put("userKey", myApp.getLoginUser().userkey);
					postMap.put("name", mallItem.name);
					postMap.put("price", mallItem.price);
					if(TextUtils.isEmpty(mallItem.goodsId)){
						postMap.put("goodsID", mallItem.goodsID);
					}else{
						postMap.put("goodsID", mallItem.goodsId);
					}
					httpRequest.postMap("https://campus-mall.example/javamall//shop/cart/appCart!addGoodsCart.do",
							ShoppingCarDetailFragment.this, postMap, ConstantKeys.add_shop_car, true);
				}
			});
		}
	}
}
