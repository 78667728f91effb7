/*
 * Pays a task reward or a shop order from the signed-in user's account balance. onCreate takes the
 * order number and a whole-number price from one of three intent shapes: an issue-task flag with
 * taskId, orderNo and money; a serialized MyOrderItem; or bare orderID and money extras. onStart
 * fetches the balance, and the submit button opens the confirm dialog only after that balance has
 * arrived and covers the price. The dialog's confirm comes back to onClick, which sends the
 * matching payment request, and done() then opens the next screen and closes this one.
 */
package com.bm.xiaoyuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.app.ConstantKeys;
import com.bm.xiaoyuan.base.BaseFragmentActivity;
import com.bm.xiaoyuan.bean.MyOrderItem;
import com.bm.xiaoyuan.util.ToastUtil;
import com.bm.xiaoyuan.widget.dialog.DialogManager;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Whole units only; a fractional order amount is truncated, so "12.80" becomes 12.
	 */
	private int price;
	private TextView tv_price,tv_money;
	private Button btn_submit;
	/**
	 * money is the balance string from the server and stays null until the my_money response
	 * arrives.
	 */
	private String orderID, money;
	private MyOrderItem item;
	private boolean isIssueTask;
	private String taskId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView(R.layout.activity_pay);
		setTitleName("赏金支付");
		isIssueTask = getIntent().getBooleanExtra("isIssueTask", false);
		item = (MyOrderItem) getIntent().getExtras().getSerializable("item");
		if (isIssueTask) {
			taskId = getIntent().getStringExtra("taskId");
			orderID=getIntent().getStringExtra("orderNo");
			price=getIntent().getIntExtra("money", 0);
		}else {
			if (item != null) {
				orderID = item.getOrderID();
				// The cast truncates toward zero, dropping any fractional part of the order
				// amount.
				price = (int) Double.parseDouble(item.getOrderAmount());
			} else {
				orderID = (String) getIntent().getExtras().getSerializable("orderID");
				price = getIntent().getExtras().getInt("money");
			}
		}
		TextView tv_right = findTextViewById(R.id.tv_right);
		tv_price = findTextViewById(R.id.tv_price);
		tv_money = (TextView) findViewById(R.id.tv_money);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		tv_right.setText("充值");
		tv_money.setText(""+price);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	/**
	 * Fetching in onStart, not onCreate, means the balance is reloaded after returning from
	 * RechargeActivity.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("userkey", myApp.getLoginUser().userkey);
		httpRequest.postMap("https://server.backend.example/appsvc/user/getMyMoney.json", this, params,
				ConstantKeys.my_money, true);
	}

	@Override
	public void done(String message, int requestId, String response) {
		switch (requestId) {
		case ConstantKeys.my_money: {
			try {
				JSONObject obj = new JSONObject(response);
				money = obj.getString("money");
				tv_price.setText(money);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
			break;
		case ConstantKeys.mall_pay:
			try {
				JSONObject obj = new JSONObject(response);
				String sn = obj.getString("sn");
				DialogManager.getInstance().disMissDialog();
				if (item == null) { // opened with orderID and money: no order to show
					finish();
					break;
				}
				// The serial number from the response is stored on the item before it is handed to
				// OrderDetailActivity with tag "1".
				item.setSn(sn);
				Intent intent = new Intent(this, OrderDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("orderList", item);
				bundle.putString("tag", "1");
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		// The response body is not parsed here; the taskId travels under the "taskTypeId" key.
		case ConstantKeys.REWARD_PAY:
				DialogManager.getInstance().disMissDialog();
			Bundle bundle=new Bundle();
			bundle.putString("taskTypeId", taskId);
			bundle.putString("orderNo", orderID);
			openActivity(IssueSuccessActivity.class,bundle);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// Submit does nothing while the balance is still unknown. With price 50, a balance of
			// "30.5" shows the top-up toast, while "50" opens the confirm dialog.
			if (money != null) {
				if (price > Double.parseDouble(money)) {
					ToastUtil.showLong(this, "余额不足，请充值！");
				} else {
					DialogManager.getInstance().showConfirmPay(PayActivity.this, this, "是否确认支付"+price+"赏金?");
				}
			}
			break;
		case R.id.btn_cancel:
			DialogManager.getInstance().disMissDialog();
			break;
		case R.id.btn_confirm:
			// The balance is checked again on confirm, just before any payment request is sent.
			if (Double.parseDouble(money) >= price) {
				Map<String, String> params = new LinkedHashMap<String, String>();
				// The flag picks the request: a task payment sends only taskId and orderNo under
				// REWARD_PAY, while a shop payment sends userKey, orderID and price under
				// mall_pay.
				if (isIssueTask) {
					params.put("taskId", taskId);
					params.put("orderNo", orderID);
					httpRequest.postMap("https://server.backend.example/appsvc/pay/pointPay.json", PayActivity.this, params,
							ConstantKeys.REWARD_PAY, true);
				}else {
					params.put("userKey", myApp.getLoginUser().userkey);
					params.put("orderID", orderID);
					params.put("price", "" + price);
					httpRequest.postMap("https://backend.example/javamall//shop/order/appOrder!goodsPpay.do", PayActivity.this, params,
							ConstantKeys.mall_pay, true);
				}
			} else {
				Toast.makeText(getApplicationContext(), "金额不足，无法支付",
						Toast.LENGTH_SHORT).show();
			}
			break;
		// The "充值" label set in onCreate opens the recharge screen, and the balance refreshes in
		// onStart on return.
		case R.id.tv_right:
			openActivity(RechargeActivity.class);
			break;
		default:
			break;
		}
	}
}
