/*
 * Shows the reward amount passed in. When the reward-pay option is tapped, it forwards the same
 * task id, order number and amount to PayActivity, marked as a task being issued, and then closes
 * itself.
 */
package com.bm.xiaoyuan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.base.BaseFragmentActivity;

/**
 * 选择支付方式：发布悬赏任务后用赏金支付
 */
public class PayWayActivity extends BaseFragmentActivity implements View.OnClickListener {

	private String taskId, orderNo;
	private int money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView(R.layout.activity_pay_way);
		setTitleName("支付方式");
		taskId = getIntent().getStringExtra("taskId");
		orderNo = getIntent().getStringExtra("orderNo");
		// Defaults to 0 when the intent carries no amount.
		money = getIntent().getIntExtra("money", 0);
		TextView tv_money = findTextViewById(R.id.tv_money);
		// Concatenation makes a String, because setText(int) would treat the number as a resource
		// id.
		tv_money.setText("" + money);
		findTextViewById(R.id.tv_reward_pay).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_reward_pay:
			Bundle bundle = new Bundle();
			bundle.putBoolean("isIssueTask", true);
			bundle.putString("taskId", taskId);
			bundle.putString("orderNo", orderNo);
			bundle.putInt("money", money);
			openActivity(PayActivity.class, bundle);
			// Finishing here means Back from PayActivity skips this screen.
			finish();
			break;
		default:
			break;
		}
	}
}
