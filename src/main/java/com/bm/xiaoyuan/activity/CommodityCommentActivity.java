/*
 * Shows one product's comments in pages of 10, plus a cart badge and an add-to-cart button. The
 * first page is loaded in onCreate and again on pull-to-refresh, and that reply replaces the list.
 * Load-more asks for the next page and appends to the same list. A page shorter than 10 switches
 * loading more off, and an empty next page marks the list as finished. Add-to-cart posts the goods
 * name, id and price, and each reply bumps the local badge count.
 */
package com.bm.xiaoyuan.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.app.ConstantKeys;
import com.bm.xiaoyuan.base.BaseCommonAdapter;
import com.bm.xiaoyuan.base.BaseFragmentActivity;
import com.bm.xiaoyuan.base.ViewHolder;
import com.bm.xiaoyuan.bean.CommodityCommentItem;
import com.bm.xiaoyuan.widget.XListView;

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

/**
 * 商品评论界面
 * 
 */
public class CommodityCommentActivity extends BaseFragmentActivity implements
		View.OnClickListener, XListView.IXListViewListener {
	private List<CommodityCommentItem> list;
	private XListView lv_listView;
	private TextView tv_flag;
	/**
	 * Badge count starts from the caller's "shoppingCarSize" extra and is raised locally once per
	 * add reply, never reread from the server.
	 */
	private int shoppingCarSize;
	private MyCommodityCommentAdatper adatper;
	/**
	 * Kept so that goodsID can be read again for every page request and every cart add.
	 */
	private Bundle bundle;
	/**
	 * 1-based page number sent as pageno; refresh resets it to 1, and load more advances it.
	 */
	private int mCurrentPage=1;
	private String goodsName;
	private String price;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView(R.layout.activity_commodity_comment);
		RelativeLayout rl_shopping_car = (RelativeLayout) findViewById(R.id.rl_shopping_car);
		TextView tv_add_to_car = (TextView) findViewById(R.id.tv_add_to_car);
		tv_flag = (TextView) findViewById(R.id.tv_flag);
		lv_listView = (XListView) findViewById(R.id.lv_listView);
		lv_listView.setPullRefreshEnable(true);
		lv_listView.setXListViewListener(this);
		lv_listView.setRefreshTime(getTime());
		rl_shopping_car.setOnClickListener(this);
		tv_add_to_car.setOnClickListener(this);
		setTitleName("商品评价");
		bundle = getIntent().getExtras();
		shoppingCarSize = bundle.getInt("shoppingCarSize");
		goodsName = bundle.getString("goodsName");
		price = bundle.getString("price");
		list = new ArrayList<CommodityCommentItem>();
		tv_flag.setText(shoppingCarSize + "");
		// Same request as onRefresh and sent under commodity_comment, so the first load and
		// refreshes share one handling path in done.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("goodsID", bundle.getString("goodsID"));
		params.put("pageno", mCurrentPage+"");
		params.put("psize", "10");
		httpRequest.postMap("https://campusapp.example/javamall//shop/goodsList/appGoods!getGoodsComment.do",
				this, params, ConstantKeys.commodity_comment, true);
	}

	@Override
	public void done(String message, int id, String result) {
		switch (id) {
		case ConstantKeys.ADD_SHOPPINGCAR:
			// Adds one for every reply to an add request; the reply body is not checked.
			shoppingCarSize = shoppingCarSize + 1;
			tv_flag.setText(shoppingCarSize + "");
			break;
		case ConstantKeys.commodity_comment:  
			try {
				JSONArray array = new JSONObject(result).getJSONArray("comments");
				// A first-page reply replaces the list in place; the adapter holds this same list,
				// so notifyDataSetChanged is enough once the adapter exists.
				list.clear();
				// A short page means nothing more: with 7 comments loading more is turned off, and
				// with exactly 10 it stays on and the next page is tried.
				if(array.length()<10){
					lv_listView.setAutoLoadEnable(false); 
					lv_listView.setPullLoadEnable(false);
				}else{
					lv_listView.setPullLoadEnable(true); 
					lv_listView.setAutoLoadEnable(true);
				}
				for (int i = 0; i < array.length(); i++) {
					CommodityCommentItem item = gson.fromJson(array.getString(i),
							CommodityCommentItem.class);
					list.add(item);
				}
				// The adapter is built on the first reply and reused for every later one.
				if (adatper == null) {
					adatper = new MyCommodityCommentAdatper(
							CommodityCommentActivity.this, list,
							R.layout.layout_item_commodity_comment);
					lv_listView.setAdapter(adatper);
				} else {
					adatper.notifyDataSetChanged();
				}
				// The spinner is stopped only when the reply came from a pull, so the onCreate
				// load does not touch it.
				if (lv_listView.isRefreshing()) {
					lv_listView.stopRefresh();
					lv_listView.setRefreshTime(getTime());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case ConstantKeys.commodity_comment_load_more: 
			try {
				JSONArray array = new JSONObject(result).getJSONArray("comments");
				// An empty next page marks the list as out of data; the break leaves the switch,
				// so nothing is appended.
				if(array.length()==0){
					 lv_listView.setNoData();
					 break;
				}
				for (int i = 0; i < array.length(); i++) {
					CommodityCommentItem item = gson.fromJson(array.getString(i),
							CommodityCommentItem.class);
					list.add(item);
				}
				// adatper already exists here because load-more is only enabled after a first-page
				// reply has built it.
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
		case R.id.rl_shopping_car:
			openActivity(ShoppingCarActivity.class);
			break;
		case R.id.tv_add_to_car:
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("userKey", myApp.getLoginUser().userkey);
			params.put("name", goodsName);
			params.put("goodsID", bundle.getString("goodsID"));
			params.put("price", price);
			httpRequest.postMap("https://campusapp.example/javamall//shop/cart/appCart!addGoodsCart.do",
					this, params, ConstantKeys.ADD_SHOPPINGCAR, true);
			break;

		default:
			break;
		}
	}

	class MyCommodityCommentAdatper extends BaseCommonAdapter {

		public MyCommodityCommentAdatper(Context context, List mDatas,
				int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(ViewHolder helper, Object item, int position) {
			// Reads list by position; it is the same list that was passed in as mDatas.
			CommodityCommentItem commentItem = list.get(position);
			TextView tv_comment_name = helper.getView(R.id.tv_comment_name);
			TextView tv_comment_time = helper.getView(R.id.tv_comment_time);
			TextView tv_comment = helper.getView(R.id.tv_comment);
			tv_comment_name.setText(commentItem.getNickName());
			tv_comment_time.setText(commentItem.getTime());
			tv_comment.setText(commentItem.getComment());
		}

	}
	/**
	 * Month-day hour:minute in the China locale, shown as the last refresh time.
	 */
	private String getTime() {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
				Locale.CHINA);
		return format.format(new Date());
	}

	@Override
	public void onRefresh() {
		mCurrentPage=1;
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("goodsID", bundle.getString("goodsID"));
		params.put("pageno", mCurrentPage+"");
		params.put("psize", "10");
		httpRequest.postMap("https://campusapp.example/javamall//shop/goodsList/appGoods!getGoodsComment.do",
				this, params, ConstantKeys.commodity_comment, true);
	}

	@Override
	public void onLoadMore() {
		// Example: after the first page, the first load more asks for pageno 2, and a refresh sets
		// it back to 1.
		mCurrentPage++;
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("goodsID", bundle.getString("goodsID"));
		params.put("pageno", mCurrentPage+"");
		params.put("psize", "10");
		httpRequest.postMap("https://campusapp.example/javamall//shop/goodsList/appGoods!getGoodsComment.do",
				this, params, ConstantKeys.commodity_comment_load_more, true);
	}
}
