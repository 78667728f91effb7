/*
 * Runs a recharge in three steps. The confirm button checks the typed amount and opens the pay
 * dialog with this activity as its click listener. A chosen pay method then posts a create-order
 * request tagged 61, and done() chains the returned orderNo into a callback request tagged 62,
 * whose success closes the screen. The codes tie each reply in done() to its step, so they must
 * match the values passed to postMap.
 */
package com.bm.xiaoyuan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.base.BaseFragmentActivity;
import com.bm.xiaoyuan.util.ToastUtil;
import com.bm.xiaoyuan.util.Util;
import com.bm.xiaoyuan.widget.dialog.DialogManager;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值赏金：输入金额，选择支付方式，下单后向服务器确认支付结果。
 * An unpaid answer reaches error(), which shows the server's message; the balance is not touched.
 */
public class RechargeActivity extends BaseFragmentActivity implements View.OnClickListener {

	private EditText et_money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView(R.layout.activity_recharge_money);
		setTitleName("充值");
		et_money = findEditTextById(R.id.et_money);
		Button btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			String money = et_money.getText().toString().trim();
			// Empty input is checked first so the two cases show different messages; only amounts
			// that pass Util.checkPositiveInteger reach the dialog.
			if (TextUtils.isEmpty(money)) {
				ToastUtil.showLong(this, "请输入充值金额");
			} else if (!Util.checkPositiveInteger(money)) {
				ToastUtil.showLong(this, "请输入正确的充值金额");
			} else {
				DialogManager.getInstance().showPayDialog(this, this);
			}
			break;
		case R.id.tv_alipay:// payType 1 支付宝
			// The dialog's option views share this listener, so their ids arrive here, and the
			// dialog is closed before the request goes out.
			DialogManager.getInstance().disMissDialog();
			createPayOrder("1");
			break;
		case R.id.tv_wechat_pay:// payType 2 微信
			DialogManager.getInstance().disMissDialog();
			createPayOrder("2");
			break;
		default:
			break;
		}
	}

	private void createPayOrder(String payType) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("userkey", myApp.getLoginUser().userkey);
		// The amount is read again from the field and trimmed, rather than carried over from the
		// confirm step.
		params.put("money", et_money.getText().toString().trim());
		params.put("payType", payType);
		httpRequest.postMap("https://server.campus.example/app/pay/createPayOrder.json", this, params, 61, true);
	}

	@Override
	public void done(String message, int requestCode, String response) {
		switch (requestCode) {
		case 61:
			try {
				String orderNo = new JSONObject(response).getString("orderNo");
				Map<String, String> params = new LinkedHashMap<String, String>();
				params.put("userkey", myApp.getLoginUser().userkey);
				params.put("orderNo", orderNo);
				httpRequest.postMap("https://server.campus.example/app/pay/rechargeCallback.json", this, params, 62,
						true);
			} catch (JSONException e) {
				// An unreadable reply only logs the trace: no callback request is sent and the
				// screen stays open.
				e.printStackTrace();
			}
			break;
		case 62:
			ToastUtil.showLong(this, "充值成功");
			finish();
			break;
		default:
			break;
		}
	}
}
