/*
 * Shows the user's favourite goods in a pull-to-refresh XListView, six per page, and lets any row
 * be unfavourited. onCreate and onRefresh request page 1 under my_collect, and that reply replaces
 * the list. onLoadMore increments currentPage and requests under my_collect_more, and that reply
 * appends. Tapping the star sends a cancel request and stores the row in pos, and the
 * delete_collect reply removes that row. All replies arrive in done, keyed by the request tag, and
 * share the list behind the adapter.
 */
package com.bm.xiaoyuan.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.app.ConstantKeys;
import com.bm.xiaoyuan.base.BaseCommonAdapter;
import com.bm.xiaoyuan.base.BaseFragmentActivity;
import com.bm.xiaoyuan.base.ViewHolder;
import com.bm.xiaoyuan.bean.CollectListItem;
import com.bm.xiaoyuan.util.DensityUtils;
import com.bm.xiaoyuan.util.ScreenUtils;
import com.bm.xiaoyuan.widget.XListView;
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

/**
 * 我的收藏界面
 */
public class MineCollectActivity extends BaseFragmentActivity implements XListView.IXListViewListener{

	
	/**
	 * The one list behind the adapter, which keeps this same reference: it is cleared and refilled
	 * for page 1, appended for later pages and shrunk on unfavourite, so it must not be
	 * reassigned.
	 */
	private List<CollectListItem> list;
	private XListView lv_listView;
	private BaseCommonAdapter<CollectListItem> adapter;
	/**
	 * 1-based page index sent as pageno; reset to 1 on refresh.
	 */
	private int currentPage = 1;
	private Bundle bundle;
	/**
	 * Index of the row whose cancel request was last sent; read in done when the delete_collect
	 * reply arrives.
	 */
	private int pos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView(R.layout.activity_mine_collect);
		setTitleName("我的收藏");
		lv_listView = (XListView) findViewById(R.id.lv_listView);
		bundle= new Bundle();
		lv_listView = (XListView) findViewById(R.id.lv_listView);
		lv_listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		lv_listView.setRefreshTime(getTime());
		// An unselectable blank footer 6 dp high adds space below the last row.
		View footerView = new View(this);
		footerView.setLayoutParams(new AbsListView.LayoutParams(ScreenUtils.getScreenWidth(), DensityUtils.dp2px(6)));
		lv_listView.addFooterView(footerView, null, false);
		lv_listView.setPullRefreshEnable(true);
		lv_listView.setXListViewListener(this);
		list = new ArrayList<CollectListItem>();
		// 获取收藏列表
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("userKey", myApp.getLoginUser().userkey);
		map.put("pageno", currentPage + "");
		map.put("psize", "6");
		httpRequest.postMap("https://shopapp.example/javamall//shop/goodsList/appGoods!favorite.do", this, map,
				ConstantKeys.my_collect, true);

		lv_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position counts a header row ahead of the items, so position-1 maps into list;
				// for example, the first item arrives as position 1 and reads list.get(0).
				bundle.putString("goodsID", list.get(position-1).getGoodsID());
				openActivity(CommodityDetailActivity.class,bundle);
			}
		});
	}
	
	/**
	 * Label for the last refresh time, in MM-dd HH:mm form.
	 */
	private String getTime() {
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
				.format(new Date());
	}

	@Override
	public void done(String message, int tag, String result) {
		switch (tag) {
		case ConstantKeys.my_collect:
			try {
				JSONObject jsonObject = new JSONObject(result);
				JSONArray jsonArray = jsonObject
						.getJSONArray("favoriteList");
				list.clear();
				// Fewer rows than the page size of 6 means no further page exists, so load-more is
				// turned off; a full page of 6 turns it on even if the next page comes back empty.
				if (jsonArray.length() < 6) {
					lv_listView.setPullLoadEnable(false);
					lv_listView.setAutoLoadEnable(false);
				} else {
					lv_listView.setPullLoadEnable(true);
					lv_listView.setAutoLoadEnable(true);
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					CollectListItem bean = gson.fromJson(
							jsonArray.getString(i), CollectListItem.class);
					list.add(bean);
				}
				// The adapter is created on the first reply and afterwards only notified, since it
				// holds the same list.
				if (adapter == null) {
					adapter = new BaseCommonAdapter<CollectListItem>(this,
							list, R.layout.layout_item_my_collect) {
						@Override
						public void convert(ViewHolder helper,
								CollectListItem item, final int position) {

							ImageView iv_pic = (ImageView) helper.getView(R.id.iv_pic);
							TextView tv_describe = (TextView) helper.getView(R.id.tv_describe);
							TextView tv_price = (TextView) helper.getView(R.id.tv_price);
							ImageView star_collect = (ImageView) helper.getView(R.id.star_collect);
							star_collect.setImageResource(R.drawable.star_sliod2);
							ImageLoader.getInstance().displayImage(
									list.get(position).getImageDefault(), iv_pic,
									myApp.options);
							tv_describe.setText(list.get(position).getName());
							tv_price.setText(list.get(position).getPrice());
							// position is fixed per binding, so the listener cancels the item
							// shown at that row; pos keeps it for removal when the reply arrives.
							star_collect.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// 点击取消收藏
									pos = position;
									Map<String, String> map = new LinkedHashMap<String, String>();
									map.put("userKey", myApp.getLoginUser().userkey);
									map.put("goodsID",list.get(position).getGoodsID());
									httpRequest.postMap("https://shopapp.example/javamall//shop/goodsList/appGoods!cancelFavorite.do",
											MineCollectActivity.this, map,
											ConstantKeys.delete_collect,
											false);
								}
							});
						}
					};
					lv_listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// Stops the refresh animation only if a pull is in progress, because the first
				// load from onCreate is not a pull.
				if (lv_listView.isRefreshing()) {
					lv_listView.stopRefresh();
					lv_listView.setRefreshTime(getTime());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case ConstantKeys.my_collect_more:
			try {
				JSONObject jsonObject = new JSONObject(result);
				JSONArray jsonArray = jsonObject.getJSONArray("favoriteList");
				// An empty page calls setNoData and leaves the list unchanged; otherwise the new
				// rows are appended.
				if (jsonArray.length() == 0) {
					lv_listView.setNoData();
				} else {
					for (int i = 0; i < jsonArray.length(); i++) {
						CollectListItem bean = gson.fromJson(
								jsonArray.getString(i), CollectListItem.class);
						list.add(bean);
					}
					adapter.notifyDataSetChanged();
					// Ends the footer's loading state and also updates the refresh-time label.
					if (lv_listView.isLodingMore()) {
						lv_listView.stopLoadMore();
						lv_listView.setRefreshTime(getTime());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case ConstantKeys.delete_collect:
			Toast.makeText(getApplicationContext(), "取消收藏成功", Toast.LENGTH_SHORT).show();
			Log.e("sujianda22",pos+"");
			// Removes by the index saved at tap time; list.remove(int) shifts the later rows up
			// before the adapter redraws.
			list.remove(pos);
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Resets to page 1 so the my_collect reply replaces the list and the next load-more asks
		// for page 2.
		currentPage = 1;
		// 获取收藏列表
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("userKey", myApp.getLoginUser().userkey);
		map.put("pageno", currentPage +"");
		map.put("psize", "6");
		httpRequest.postMap("https://shopapp.example/javamall//shop/goodsList/appGoods!favorite.do", this, map,
				ConstantKeys.my_collect, true);
	}
	@Override
	public void onLoadMore() {
		// Incremented before the request, so the first load-more after page 1 asks for page 2.
		currentPage++;
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("userKey", myApp.getLoginUser().userkey);
		map.put("pageno", currentPage +"");
		map.put("psize", "6");
		httpRequest.postMap("https://shopapp.example/javamall//shop/goodsList/appGoods!favorite.do", this, map,
				ConstantKeys.my_collect_more, true);
	}

}
