/*
 * Shows one order, passed in as the serializable "orderList" extra, and offers actions that depend
 * on the "tag" extra: "0" pay or cancel, "1" confirm receipt, "2" review or delete, "3" a separate
 * delete-only layout. initData sets the button labels and visibility for the tag, fills in the
 * order fields and lists the goods. Clicks then open other screens or post requests, and done
 * closes the screen once a request with a known code returns. The isDelete flag links the confirm
 * dialog's openers to its confirm button, deciding whether confirming deletes the order or
 * confirms receipt.
 */
package com.bm.xiaoyuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.app.ConstantKeys;
import com.bm.xiaoyuan.base.BaseCommonAdapter;
import com.bm.xiaoyuan.base.BaseFragmentActivity;
import com.bm.xiaoyuan.base.ViewHolder;
import com.bm.xiaoyuan.bean.MyOrderItem;
import com.bm.xiaoyuan.bean.ShoppingCarItem;
import com.bm.xiaoyuan.widget.ScrollListView;
import com.bm.xiaoyuan.widget.dialog.DialogManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

public class OrderDetailActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private ScrollListView lv_listView;
	private TextView tv_cancel_order,tv_order_id,tv_order_time,tv_money,tv_pay,tv_take_over,tv_phone,tv_address,
	tv_cancel_order_delete;
	/**
	 * The order on display; every request posts its getOrderID.
	 */
	private MyOrderItem item;
	private Bundle bundle;
	private RelativeLayout detail_layout_delete,  detail_layout;
	/**
	 * Set before the confirm dialog opens: true when opened from the delete-only layout, false
	 * when opened for confirm receipt. It is read when btn_confirm is clicked.
	 */
	private boolean isDelete=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView(R.layout.activity_order_detail);
		setTitleName("订单详情");
		
		
		lv_listView=(ScrollListView) findViewById(R.id.lv_listView);
		tv_cancel_order=(TextView) findViewById(R.id.tv_cancel_order);
		tv_order_id=(TextView) findViewById(R.id.tv_order_id);
		tv_order_time=(TextView) findViewById(R.id.tv_order_time);
		tv_money=(TextView) findViewById(R.id.tv_money);
		tv_pay=(TextView) findViewById(R.id.tv_pay);
		tv_take_over=(TextView) findViewById(R.id.tv_take_over);
		tv_phone=(TextView) findViewById(R.id.tv_phone);
		tv_address=(TextView) findViewById(R.id.tv_address);
		tv_cancel_order_delete=(TextView) findViewById(R.id.tv_cancel_order_delete);
		tv_cancel_order_delete.setOnClickListener(this);
		detail_layout=(RelativeLayout) findViewById(R.id.detail_layout);
		detail_layout_delete=(RelativeLayout) findViewById(R.id.detail_layout_delete);
		// initData and onClick both call getString("tag") on these extras, so they must contain a
		// "tag" string.
		bundle=getIntent().getExtras();
		item=(MyOrderItem) getIntent().getSerializableExtra("orderList");
		initData();
		lv_listView.setOnItemClickListener(this);
		tv_cancel_order.setOnClickListener(this);
		tv_pay.setOnClickListener(this);
	}
		/**
		 * The tag checks are separate ifs, but each compares against a different value, so at most
		 * one branch runs. A tag outside "0" to "3" keeps the labels and visibility the layout
		 * already has.
		 */
		public void initData(){
			if(bundle.getString("tag").equals("0")){
				tv_pay.setText("支付");
				tv_cancel_order.setText("取消订单");
				tv_cancel_order.setVisibility(View.VISIBLE);
			}	
			if(bundle.getString("tag").equals("1")){
				tv_cancel_order.setVisibility(View.GONE);
				tv_pay.setText("确认收货");
			}	
			if(bundle.getString("tag").equals("2")){
				tv_pay.setText("评价");
				tv_cancel_order.setText("删除订单");
				tv_cancel_order.setVisibility(View.VISIBLE);
			}	if(bundle.getString("tag").equals("3")){
				detail_layout.setVisibility(View.GONE);
				detail_layout_delete.setVisibility(View.VISIBLE);
			}
			
			// Html.fromHtml greys only the label; the value after it keeps the default colour.
			tv_order_id.setText(Html.fromHtml("<font color=\"#999999\">订单号："+"</font>"+item.getSn()));
			tv_order_time.setText(Html.fromHtml("<font color=\"#999999\">下单时间："+"</font>"+item.getCreateTime()));
			tv_take_over.setText(item.getShipName());
			tv_phone.setText(item.getMobile());
			tv_address.setText(item.getAddress());

			// The amount string is parsed to a double, rounded half-up to two places and shown
			// with double-to-string formatting, so "5" shows as "5.0" and "19.999" as "20.0". A
			// non-numeric amount throws NumberFormatException here.
			Double money = Double.parseDouble(item.getOrderAmount());
			BigDecimal bigDecimal = new BigDecimal(money);
			double roundMoney = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			tv_money.setText(""+roundMoney);

			
			// Inside convert, the parameter item shadows the activity's order field and stands for
			// one line of goods.
			lv_listView.setAdapter(new BaseCommonAdapter<ShoppingCarItem>(this, item.getList(), R.layout.item_order) {
				@Override
				public void convert(ViewHolder helper, ShoppingCarItem item, int position) {
					ImageView iv_portrait = (ImageView) helper.getView(R.id.iv_portrait);
					TextView tv_name = (TextView) helper.getView(R.id.tv_name);
					TextView tv_money = (TextView) helper.getView(R.id.tv_money);
					TextView tv_number = (TextView) helper.getView(R.id.tv_number);
					
					// The display options come from the application object, so every screen that
					// loads images shares them.
					ImageLoader.getInstance().displayImage(item.imageDefault, iv_portrait, myApp.options);
					tv_name.setText(item.name);
					tv_money.setText(""+item.price);
					tv_number.setText("x "+item.num);
				}
			});
		}
		/**
		 * Posts the delete request, whose reply arrives in done under delete_order; the only
		 * caller is the btn_confirm branch when isDelete is true.
		 */
		public void request(){
		Map<String, String> params=new LinkedHashMap<String, String>();
		params.put("userKey", myApp.getLoginUser().userkey);
		params.put("orderID", item.getOrderID());
		httpRequest.postMap("https://campus-mall.example/javamall//shop/order/appOrder!delOrder.do",this, params,ConstantKeys.delete_order, true);
	}

	
	@Override
	public void done(String message, int requestCode, String response) {
		// Every handled case finishes the activity; ensure_order first returns result code 1 with
		// tag "1" to the caller through setResult.
		switch (requestCode) {
		case ConstantKeys.ensure_order:
			Intent intent=new Intent(OrderDetailActivity.this, MineOrderActivity.class);
			intent.putExtra("tag","1");
			setResult(1, intent);
			finish();
			break;
		case ConstantKeys.cancel_order:
			Toast.makeText(getApplicationContext(), "取消订单成功", Toast.LENGTH_SHORT).show();
			finish();
			break;
		case ConstantKeys.delete_order:
			Toast.makeText(getApplicationContext(), "删除订单成功", Toast.LENGTH_SHORT).show();
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the order's goods list directly, because the list view's adapter was
		// built from that same list.
		Bundle bundle = new Bundle();
		bundle.putString("goodsID",item.getList().get(position).goodsID);
		openActivity(CommodityDetailActivity.class,bundle);
	}

	@Override
	public void onClick(View v) {
		Bundle bundle;
		switch (v.getId()) {
		// What tv_pay does depends on the tag: "0" opens the pay screen, "1" opens the confirm
		// dialog, and "2" opens the review screen and also finishes this one.
		case R.id.tv_pay:
			if(this.bundle.getString("tag").equals("0")){
			bundle = new Bundle();
			bundle.putSerializable("item",item);
			openActivity(PayActivity.class,bundle);
			}
			if(this.bundle.getString("tag").equals("1")){
				DialogManager.getInstance().showConfirmPay(this, this, "确认收货吗?");
				isDelete=false;
			}
			if(this.bundle.getString("tag").equals("2")){
			bundle = new Bundle();
			bundle.putSerializable("item",item);
			openActivity(CommodityCommentDetailActivity.class,bundle);
			finish();
			}
			break;
		case R.id.tv_cancel_order:
		// Tag "0" cancels the order. Any other tag, including "2" where the label reads delete,
		// posts the delete request at once without the confirm dialog.
		if(this.bundle.getString("tag").equals("0")){
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("userKey", myApp.getLoginUser().userkey);
			params.put("orderID", item.getOrderID());
			httpRequest.postMap("https://campus-mall.example/javamall//shop/order/appOrder!cancelOrder.do",this, params,ConstantKeys.cancel_order, true);
		}else {
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("userKey", myApp.getLoginUser().userkey);
			params.put("orderID", item.getOrderID());
			httpRequest.postMap("https://campus-mall.example/javamall//shop/order/appOrder!delOrder.do",this, params,ConstantKeys.delete_order, true);
		}
			break;
		case R.id.tv_cancel_order_delete:
			isDelete=true;
			DialogManager.getInstance().showConfirmPay(this, this, "确定删除此订单吗?");
			break;
			
		// This handles the confirm button of the dialog from showConfirmPay, to which this
		// activity is passed; the dialog is dismissed before any request is sent.
		case R.id.btn_confirm:
			DialogManager.getInstance().disMissDialog();
			if(isDelete){
				request();
			}else{
				// Receipt is confirmed only while the tag is "1"; a non-delete confirmation under
				// any other tag sends nothing.
				if(this.bundle.getString("tag").equals("1")){
					Map<String, String> params=new LinkedHashMap<String, String>();
					params.put("userKey", myApp.getLoginUser().userkey);
					params.put("orderID", item.getOrderID());
					httpRequest.postMap("https://campus-mall.example/javamall//shop/order/appOrder!confirmOrder.do",this, params,ConstantKeys.ensure_order, true);
				}
			}
			break;
		}
	}
}
