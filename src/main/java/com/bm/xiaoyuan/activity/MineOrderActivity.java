/*
 * Shows the signed-in user's orders in four tabs (pending payment, awaiting receipt, awaiting
 * review, completed) and lets the user cancel, delete, confirm receipt or review an order. A tab
 * click, pull-to-refresh, load-more or a return from a child screen posts a paged list request.
 * The responses come back through done, keyed by request id, which fills the shared orderList and
 * redraws the list. The field order records the active tab and is read both when building requests
 * and when each row is bound, so it must be set before the request that fills the list. Row
 * buttons store pos and type, then the confirm dialog's btn_confirm click sends the matching order
 * action.
 */
package com.bm.xiaoyuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.app.ConstantKeys;
import com.bm.xiaoyuan.base.BaseCommonAdapter;
import com.bm.xiaoyuan.base.BaseFragmentActivity;
import com.bm.xiaoyuan.base.ViewHolder;
import com.bm.xiaoyuan.bean.MyOrderItem;
import com.bm.xiaoyuan.util.DensityUtils;
import com.bm.xiaoyuan.util.ScreenUtils;
import com.bm.xiaoyuan.widget.XListView;
import com.bm.xiaoyuan.widget.dialog.DialogManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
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
 * 我的订单
 */
public class MineOrderActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
    XListView.IXListViewListener {
	private RelativeLayout rl_wait_accept_order;//待支付
	private RelativeLayout rl_wait_accept_confrim;//待收货
	private RelativeLayout rl_wait_comment;//待评价
	private RelativeLayout rl_transaction_complete;//交易完成
	
	private View line_wait_accept_order;//待支付线
	private View line_wait_accept_confrim;//待收货线
	private View line_wait_comment;//待评价线
	private View line_transaction_complete;//交易完成线
	
	/**
	 * Only ever set to 0..3 by the tab clicks, and sent as the flag parameter, so the tab index
	 * and the server's order type share one numbering.
	 */
	private int order=0;//表示订单种类，0、待支付，1、待收货，2、待评价，3、交易成功
	
	private XListView lv_listView;//列表
	/**
	 * The adapter keeps this same list instance, so responses clear and refill it instead of
	 * replacing it.
	 */
	private List<MyOrderItem> orderList;//列表项内容
	private BaseCommonAdapter adatper;//列表adapter
	
	/**
	 * Reused for every child screen launch, so keys put by one launch remain in the bundle for
	 * later ones.
	 */
	private Bundle bundle;//传给下一个activity的参数
    private Bundle bundle1;//接收上一个activity传来的参数
	
	/**
	 * Set by a row button before the confirm dialog opens, and compared in onClick under
	 * btn_confirm to choose which request to send.
	 */
	private String type;//表示确认收货、删除、取消三种状态
	
    /**
     * Page numbers start at 1; tab clicks and refresh reset it, and load-more increments it before
     * requesting.
     */
    private int currentPage = 1;
    /**
     * Index into orderList of the row whose button opened the confirm dialog; read after
     * confirmation to get the order ID.
     */
    private int pos;//被操作订单的位置
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView(R.layout.activity_mine_order);//加载布局
		setTitleName("我的订单");//设置标题栏名字
		
		orderList=new ArrayList<MyOrderItem>();//实例化orderList	
		bundle=new Bundle();//传给下一个activity的参数
		bundle1=getIntent().getExtras();//接收上一个activity传来的参数
		
		lv_listView=(XListView) findViewById(R.id.lv_listView);
		lv_listView.setOverScrollMode(View.OVER_SCROLL_NEVER);//去掉xlistview上下拉时出现的扩展区域
    	// 刷新脚部分
        View footerView=new View(this);
       	// A blank, screen-wide footer 6dp tall, added as non-selectable so it only pads the end of
       	// the list.
       	AbsListView.LayoutParams lp=new AbsListView.LayoutParams(ScreenUtils.getScreenWidth(), DensityUtils.dp2px(6));
        footerView.setLayoutParams(lp);
        lv_listView.addFooterView(footerView, null, false);
        
        lv_listView.setPullRefreshEnable(true);//设置支持下拉刷新
        lv_listView.setXListViewListener(this);
        lv_listView.setRefreshTime(getTime());  
		lv_listView.setOnItemClickListener(this);
		
		rl_wait_accept_order=(RelativeLayout) findViewById(R.id.rl_wait_accept_order);
		rl_wait_accept_confrim=(RelativeLayout) findViewById(R.id.rl_wait_accept_confrim);
		rl_wait_comment=(RelativeLayout) findViewById(R.id.rl_wait_comment);
		rl_transaction_complete=(RelativeLayout) findViewById(R.id.rl_transaction_complete);
		
		line_wait_accept_order=findViewById(R.id.line_wait_accept_order);
		line_wait_accept_confrim=findViewById(R.id.line_wait_accept_confrim);
		line_wait_comment=findViewById(R.id.line_wait_comment);
		line_transaction_complete=findViewById(R.id.line_transaction_complete);
		
		rl_wait_accept_order.setOnClickListener(this);
		rl_wait_accept_confrim.setOnClickListener(this);
		rl_wait_comment.setOnClickListener(this);
		rl_transaction_complete.setOnClickListener(this);
		
		 // The caller's "tag" extra picks the first tab by simulating its click, which both sends
		 // the page-1 request and underlines the tab; only "0", "1" and "2" are handled, so any
		 // other value leaves the list empty with no request.
		 if(bundle1.getString("tag").equals("0")){
			 onClick(rl_wait_accept_order);//访问接口 1016
         }
		 if(bundle1.getString("tag").equals("1")){
    		 onClick(rl_wait_accept_confrim);
	     }
	     if(bundle1.getString("tag").equals("2")){
		         onClick(rl_wait_comment);
	     }
	
	}
	
	
	
	// 获得当前系统时间
    private String getTime() {
        // Formats the current time as month-day hour:minute for the list's last-refreshed label.
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
                .format(new Date());
    }

	/**
	 * 网络请求后返回的接口数据
	 */
	@Override
	public void done(String message, int id, String resultStr) {
		// Each case matches the request id passed to httpRequest.postMap, so a response is handled
		// by the branch for the call that produced it.
		switch (id) {
		case ConstantKeys.my_order://获得列表
			try {
				JSONObject jsonObject=new JSONObject(resultStr);
				JSONArray jsonArray=jsonObject.getJSONArray("orderList");
				// A page-1 response replaces the list: it is cleared first so a tab switch or
				// refresh never shows orders from the previous query.
				orderList.clear();
				// Pages are requested 6 at a time, so a short page means no later page exists; for
				// example 4 results turn load-more off, while exactly 6 leave it on and the next
				// pull asks for page 2, which may then come back empty.
				if(jsonArray.length()<6){				
					lv_listView.setPullLoadEnable(false);
					lv_listView.setAutoLoadEnable(false);
				}else{
					lv_listView.setPullLoadEnable(true);
					lv_listView.setAutoLoadEnable(true);
				}
				for(int i=0;i<jsonArray.length();i++){
					MyOrderItem item=gson.fromJson(jsonArray.getString(i), MyOrderItem.class);
					orderList.add(item);
				}
				
				// The adapter is built on the first response only and later ones just notify it,
				// which works because it holds the orderList instance that was just refilled.
				if(adatper== null){
					 adatper=new BaseCommonAdapter<MyOrderItem>(this, orderList, R.layout.layout_item_order) {
						
						@Override
						public void convert(ViewHolder helper, final MyOrderItem item,final int position) {
							final TextView tv_tag=(TextView) helper.getView(R.id.tv_tag);
							final TextView tv_delete_order=(TextView) helper.getView(R.id.tv_delete_order);
							TextView tv_comment=(TextView) helper.getView(R.id.tv_comment);
							LinearLayout my_order_item=(LinearLayout) helper.getView(R.id.my_order_item);
							
							// Cancels in the pending-payment tab and deletes in every other tab;
							// in tab 1 this button is hidden, so only tabs 0, 2 and 3 reach it.
							tv_delete_order.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									pos=position;
									if(order==0){
										type="取消";
										DialogManager.getInstance().showConfirmPay(MineOrderActivity.this,MineOrderActivity.this, "确定取消此订单吗?");
									}else{
										type="删除";
										DialogManager.getInstance().showConfirmPay(MineOrderActivity.this,MineOrderActivity.this, "确定删除此订单吗?");
									}
								}
							});
							if (order==0) {
								tv_comment.setText("支付");
								// In the pending-payment tab the pay button is shown but made
								// non-clickable, and no listener is attached to it here.
								tv_comment.setClickable(false);
								tv_delete_order.setText("取消订单");
								tv_tag.setText("待支付");
								tv_comment.setVisibility(View.VISIBLE);
								tv_delete_order.setVisibility(View.VISIBLE);
							}
							if (order==1) { 
								tv_comment.setText("确认收货");
								tv_comment.setClickable(true);
								tv_tag.setText("待收货");
								tv_comment.setVisibility(View.VISIBLE);
								// Confirm receipt goes through the same dialog as cancel and
								// delete; the request is only sent after btn_confirm is clicked.
								tv_comment.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										pos=position;
										type="确认收货";
										DialogManager.getInstance().showConfirmPay(MineOrderActivity.this,MineOrderActivity.this, "确定收货吗?");
										
									}
								});
								tv_delete_order.setVisibility(View.INVISIBLE);
							}	
							if (order==2) {	
								tv_tag.setText("待评价");
								tv_comment.setClickable(true);
								tv_comment.setText("评价");
								tv_comment.setVisibility(View.VISIBLE);
								// Reviewing opens the comment screen with this order under "item";
								// request code 1 makes onActivityResult refresh the list on
								// return.
								tv_comment.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										MyOrderItem item=orderList.get(position);
										Intent intent=new Intent(MineOrderActivity.this, CommodityCommentDetailActivity.class);
										bundle.putSerializable("item", item);
										intent.putExtras(bundle);
										startActivityForResult(intent, 1);
									}
								});
								tv_delete_order.setText("删除订单");
								tv_delete_order.setVisibility(View.VISIBLE);
							}
							if (order==3) {
								tv_tag.setText("交易完成");
								tv_comment.setVisibility(View.GONE);
								tv_delete_order.setText("删除订单");
								tv_delete_order.setVisibility(View.VISIBLE);
							}
			
							final TextView order_number=(TextView) helper.getView(R.id.order_number);
							order_number.setText("订单："+orderList.get(position).getSn());
							
							TextView order_time=(TextView) helper.getView(R.id.order_time);
							order_time.setText(orderList.get(position).getCreateTime());
							
							
							// The amount string is parsed, rounded half-up to two decimals and
							// shown via double's string form, so "9.999" becomes 10.00 and is
							// displayed as "10.0", and "5.5" stays "5.5" rather than "5.50".
							Double money=Double.parseDouble(orderList.get(position).getOrderAmount());
							BigDecimal b=new BigDecimal(money.doubleValue());
							double f1=b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
							TextView order_money=(TextView) helper.getView(R.id.order_money);
							order_money.setText(f1+"");
							
							// convert can bind the same row view more than once, so existing
							// product lines are cleared before one line per product in the order
							// is inflated and appended.
							my_order_item.removeAllViews();
							for(int i=0;i<orderList.get(position).getList().size();i++){
								LayoutInflater inflater=LayoutInflater.from(MineOrderActivity.this);
								View view=inflater.inflate(R.layout.item_order, null);
								final ImageView iv_portrait=(ImageView) view.findViewById(R.id.iv_portrait);
								
								// Images load asynchronously through the shared loader, using the
								// application's display options.
								ImageLoader.getInstance().displayImage(orderList.get(position).getList().get(i).imageDefault, iv_portrait, myApp.options);
								
								final TextView tv_name=(TextView) view.findViewById(R.id.tv_name);
								tv_name.setText(orderList.get(position).getList().get(i).name);
								
								final TextView tv_money=(TextView) view.findViewById(R.id.tv_money);
								tv_money.setText(orderList.get(position).getList().get(i).price+"");
								
								final TextView tv_number=(TextView) view.findViewById(R.id.tv_number);
								tv_number.setText("x "+orderList.get(position).getList().get(i).num);
								my_order_item.addView(view);
							}
							
							
						}
					};
					lv_listView.setAdapter(adatper);
				} else{
					adatper.notifyDataSetChanged();
				}
				
				// Only stops the pull-down indicator when the request came from a pull, not from a
				// tab click.
				if (lv_listView.isRefreshing()) {
					lv_listView.stopRefresh();
					lv_listView.setRefreshTime(getTime());
				}				
			} catch (JSONException e) {
				e.printStackTrace();
			}			
			break;
		case ConstantKeys.my_order_more://获得列表(加载更多)
			try {
				JSONObject jsonObject=new JSONObject(resultStr);
				JSONArray jsonArray=jsonObject.getJSONArray("orderList");
				// An empty page marks the end of the list and returns without touching orderList
				// or the adapter.
				if (jsonArray.length()==0) {
					lv_listView.setNoData();
					return;
				}
				// Load-more results are appended after the rows already shown; this branch relies
				// on the adapter already existing from a page-1 response.
				for(int i=0;i<jsonArray.length();i++){
					MyOrderItem item=gson.fromJson(jsonArray.getString(i), MyOrderItem.class);
					orderList.add(item);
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
		case ConstantKeys.delete_order://删除订单
			// After delete or confirm-receipt the current tab reloads from page 1, so the changed
			// order leaves or updates in the list.
			onRefresh();
			break;
		case ConstantKeys.cancel_order://取消订单
			// After a cancel the pending-payment tab is reselected, which reloads page 1 and
			// resets its underline; cancellation is only offered from that tab.
			onClick(rl_wait_accept_order);
			break;
		case ConstantKeys.ensure_order://确认收货
			onRefresh();
			break;
		default:
			break;
		}
		
	}
	
	
	
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// The four tab branches differ only in the order value, the flag and the underlined tab;
		// each resets to page 1 and posts a list request whose response lands in the my_order case
		// of done.
		switch (v.getId()) {
		case R.id.rl_wait_accept_order://待支付	
			order=0;//表示订单种类，0、待支付，1、待收货，2、待评价，3、交易成功
			currentPage=1;
			Map<String, String> params1=new LinkedHashMap<String, String>();
			//1016,请求方式为POST
			params1.put("userKey", myApp.getLoginUser().userkey); // 用户登录的唯一标识ID				
			params1.put("flag", "0"); // 订单类型0、待支付，1、待收货，2、待评价，3、交易成功
			params1.put("pageno", ""+currentPage); // 当前页，从1开始
			params1.put("psize", "6"); // 每页的数量
			httpRequest.postMap("https://shop.example/javamall//shop/order/appOrder!orderList.do", this, params1, ConstantKeys.my_order, true);
			
			// All four underlines are hidden before the selected one is shown, so exactly one tab
			// is marked.
			invisibleLines();
			line_wait_accept_order.setVisibility(View.VISIBLE);
			break;
		case R.id.rl_wait_accept_confrim://待收货
			order=1;//表示订单种类，0、待支付，1、待收货，2、待评价，3、交易成功
			currentPage=1;
			Map<String, String> params2=new LinkedHashMap<String, String>();
			//1016,请求方式为POST
			params2.put("userKey", myApp.getLoginUser().userkey); // 用户登录的唯一标识ID
			params2.put("flag", "1"); // 订单类型0、待支付，1、待收货，2、待评价，3、交易成功
			params2.put("pageno", ""+currentPage); // 当前页，从1开始
			params2.put("psize", "6"); // 每页的数量
			httpRequest.postMap("https://shop.example/javamall//shop/order/appOrder!orderList.do", this, params2, ConstantKeys.my_order, true);
			
			invisibleLines();
			line_wait_accept_confrim.setVisibility(View.VISIBLE);
			break;
		case R.id.rl_wait_comment://待评价
			order=2;//表示订单种类，0、待支付，1、待收货，2、待评价，3、交易成功
			currentPage=1;
			Map<String, String> params3=new LinkedHashMap<String, String>();
			//1016,请求方式为POST
			params3.put("userKey", myApp.getLoginUser().userkey); // 用户登录的唯一标识ID
			params3.put("flag", "2"); // 订单类型0、待支付，1、待收货，2、待评价，3、交易成功
			params3.put("pageno", ""+currentPage); // 当前页，从1开始
			params3.put("psize", "6"); // 每页的数量
			httpRequest.postMap("https://shop.example/javamall//shop/order/appOrder!orderList.do", this, params3, ConstantKeys.my_order, true);
			
			invisibleLines();
			line_wait_comment.setVisibility(View.VISIBLE);
			break;
		case R.id.rl_transaction_complete://交易完成
			order=3;//表示订单种类，0、待支付，1、待收货，2、待评价，3、交易成功
			currentPage=1;
			Map<String, String> params4=new LinkedHashMap<String, String>();
			//1016,请求方式为POST
			params4.put("userKey", myApp.getLoginUser().userkey); // 用户登录的唯一标识ID
			params4.put("flag", "3"); // 订单类型0、待支付，1、待收货，2、待评价，3、交易成功
			params4.put("pageno", ""+currentPage); // 当前页，从1开始
			params4.put("psize", "6"); // 每页的数量
			httpRequest.postMap("https://shop.example/javamall//shop/order/appOrder!orderList.do", this, params4, ConstantKeys.my_order, true);
			
			invisibleLines();
			line_transaction_complete.setVisibility(View.VISIBLE);
			break;
		// The confirm dialog's button: type and pos, set when the dialog was opened from a row,
		// decide which request is sent and for which order.
		case R.id.btn_confirm:
			DialogManager.getInstance().disMissDialog();
			if (type.equals("确认收货")) {
				Map<String, String> params5=new LinkedHashMap<String, String>();
				//确认收货1034
				params5.put("userKey", myApp.getLoginUser().userkey); // 用户登录的唯一标识ID
				// pos is an orderList index, so this reads the order that sat at that row when the
				// dialog opened.
				params5.put("orderID", orderList.get(pos).getOrderID()); // 订单ID
				httpRequest.postMap("https://shop.example/javamall//shop/order/appOrder!confirmOrder.do", this, params5, ConstantKeys.ensure_order, true);
			}
			if (type.equals("删除")) {
				Map<String, String> params6=new LinkedHashMap<String, String>();
				//删除订单1017
				params6.put("userKey", myApp.getLoginUser().userkey); // 用户登录的唯一标识ID
				params6.put("orderID", orderList.get(pos).getOrderID()); // 订单ID
				httpRequest.postMap("https://shop.example/javamall//shop/order/appOrder!delOrder.do", this, params6, ConstantKeys.delete_order, true);
			}
			if (type.equals("取消")) {
				Map<String, String> params7=new LinkedHashMap<String, String>();
				//取消订单1019
				params7.put("userKey", myApp.getLoginUser().userkey); // 用户登录的唯一标识ID
				params7.put("orderID", orderList.get(pos).getOrderID()); // 订单ID
				httpRequest.postMap("https://shop.example/javamall//shop/order/appOrder!cancelOrder.do", this, params7, ConstantKeys.cancel_order, true);
			}
			break;
		default:
			break;
		}
		
	}

	/**
	 * Hides all four tab underlines; each tab branch then shows its own.
	 */
	private void invisibleLines(){
		line_wait_accept_order.setVisibility(View.INVISIBLE);
		line_wait_accept_confrim.setVisibility(View.INVISIBLE);
		line_wait_comment.setVisibility(View.INVISIBLE);
		line_transaction_complete.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 点击列表后跳转到对应的orderDetailActivity页面
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions are one ahead of orderList indexes, so tapping the first order (position
		// 1) reads index 0.
		final MyOrderItem item=orderList.get(position-1);
		Intent intent=new Intent(MineOrderActivity.this, OrderDetailActivity.class);
		bundle.putSerializable("orderList", item);	
		// The tab index is passed as a string so the detail screen can tell the order's state;
		// request code 1 refreshes this list when it returns.
		bundle.putString("tag", ""+order);//表示订单种类，0、待支付，1、待收货，2、待评价，3、交易成功
		intent.putExtras(bundle);
		startActivityForResult(intent, 1);
		
	}
	
	/**
	 * 下拉刷新时 orderList类的数据
	 */
	@Override
	public void onRefresh() {
		// Rebuilds the page-1 request for the current tab; since order is always 0..3, exactly one
		// branch fills params.
		currentPage=1;
		Map<String, String> params=new LinkedHashMap<String, String>();
		
		if(order==0){//表示订单种类，0、待支付，1、待收货，2、待评价，3、交易成功
			//1016,请求方式为POST
			params.put("userKey", myApp.getLoginUser().userkey); // 用户登录的唯一标识ID
			params.put("flag", "0"); // 订单类型0、待支付，1、待收货，2、待评价，3、交易成功
			params.put("pageno", ""+currentPage); // 当前页，从1开始
			params.put("psize", "6"); // 每页的数量
		}
		if(order==1){//表示订单种类，0、待支付，1、待收货，2、待评价，3、交易成功
			//1016,请求方式为POST
			params.put("userKey", myApp.getLoginUser().userkey); // 用户登录的唯一标识ID
			params.put("flag", "1"); // 订单类型0、待支付，1、待收货，2、待评价，3、交易成功
			params.put("pageno", ""+currentPage); // 当前页，从1开始
			params.put("psize", "6"); // 每页的数量
		}
		if(order==2){//表示订单种类，0、待支付，1、待收货，2、待评价，3、交易成功
			//1016,请求方式为POST
			params.put("userKey", myApp.getLoginUser().userkey); // 用户登录的唯一标识ID
			params.put("flag", "2"); // 订单类型0、待支付，1、待收货，2、待评价，3、交易成功
			params.put("pageno", ""+currentPage); // 当前页，从1开始
			params.put("psize", "6"); // 每页的数量
		}
		if(order==3){//表示订单种类，0、待支付，1、待收货，2、待评价，3、交易成功
			//1016,请求方式为POST
			params.put("userKey", myApp.getLoginUser().userkey); // 用户登录的唯一标识ID
			params.put("flag", "3"); // 订单类型0、待支付，1、待收货，2、待评价，3、交易成功
			params.put("pageno", ""+currentPage); // 当前页，从1开始
			params.put("psize", "6"); // 每页的数量
		}

		// Uses the my_order id, so done clears and replaces the list rather than appending.
		httpRequest.postMap("https://shop.example/javamall//shop/order/appOrder!orderList.do", this, params, ConstantKeys.my_order, true);
		
	}


	/**
	 * 上拉加载更多时 orderList类的数据
	 */
	@Override
	public void onLoadMore() {
		// The page number is advanced before the request, and the my_order_more id makes done
		// append the results.
		currentPage++;
		Map<String, String> params=new LinkedHashMap<String, String>();
		
		if(order==0){//表示订单种类，0、待支付，1、待收货，2、待评价，3、交易成功
			//1016,请求方式为POST
			params.put("userKey", myApp.getLoginUser().userkey); // 用户登录的唯一标识ID
			params.put("flag", "0"); // 订单类型0、待支付，1、待收货，2、待评价，3、交易成功
			params.put("pageno", ""+currentPage); // 当前页，从1开始
			params.put("psize", "6"); // 每页的数量

		}
		if(order==1){//表示订单种类，0、待支付，1、待收货，2、待评价，3、交易成功
			//1016,请求方式为POST
			params.put("userKey", myApp.getLoginUser().userkey); // 用户登录的唯一标识ID
			params.put("flag", "1"); // 订单类型0、待支付，1、待收货，2、待评价，3、交易成功
			params.put("pageno", ""+currentPage); // 当前页，从1开始
			params.put("psize", "6"); // 每页的数量
		}
		if(order==2){//表示订单种类，0、待支付，1、待收货，2、待评价，3、交易成功
			//1016,请求方式为POST
			params.put("userKey", myApp.getLoginUser().userkey); // 用户登录的唯一标识ID
			params.put("flag", "2"); // 订单类型0、待支付，1、待收货，2、待评价，3、交易成功
			params.put("pageno", ""+currentPage); // 当前页，从1开始
			params.put("psize", "6"); // 每页的数量
		}
		if(order==3){//表示订单种类，0、待支付，1、待收货，2、待评价，3、交易成功
			//1016,请求方式为POST
			params.put("userKey", myApp.getLoginUser().userkey); // 用户登录的唯一标识ID
			params.put("flag", "3"); // 订单类型0、待支付，1、待收货，2、待评价，3、交易成功
			params.put("pageno", ""+currentPage); // 当前页，从1开始
			params.put("psize", "6"); // 每页的数量
		}
		httpRequest.postMap("https://shop.example/javamall//shop/order/appOrder!orderList.do", this, params, ConstantKeys.my_order_more, true);
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Both the order detail and comment screens are started with request code 1, so
            // returning from either reloads the current tab regardless of result code.
            case 1://返回后刷新当前列表
                onRefresh();			
                break;
            default:
                break;
        }
    }
	
}
