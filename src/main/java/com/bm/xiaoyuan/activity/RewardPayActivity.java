/*
 * Shows the reward payment screen: a hint with the available reward amount, a recharge button and
 * a title-bar action. The title action opens the pay dialog with this activity passed in. The
 * tv_wechat_pay and tv_alipay cases in onClick only dismiss that dialog, and recharge opens
 * IssueSuccessActivity.
 */
package com.bm.xiaoyuan.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.base.BaseFragmentActivity;
import com.bm.xiaoyuan.widget.dialog.DialogManager;

public class RewardPayActivity extends BaseFragmentActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView(R.layout.activity_reward_pay);
        setTitleName("赏金方式");
        TextView tv_right = findTextViewById(R.id.tv_right);
        tv_right.setText("充值");
        tv_right.setVisibility(View.VISIBLE);
        Button btn_recharge = (Button) findViewById(R.id.btn_recharge);
        TextView tv_hint = (TextView) findViewById(R.id.tv_hint);
        // Html.fromHtml renders the amount in red inside the hint text.
        tv_hint.setText(Html.fromHtml("您当前可用赏金数量为<font color=\"#E6112F\">10</font>"));
        btn_recharge.setOnClickListener(this);
        tv_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_wechat_pay:
                DialogManager.getInstance().disMissDialog();
                break;
            case R.id.tv_alipay:
                DialogManager.getInstance().disMissDialog();
                break;
            case R.id.btn_recharge:
                openActivity(IssueSuccessActivity.class);//任务发布成功
                break;
            case R.id.tv_right:
                DialogManager.getInstance().showPayDialog(this, this);
                break;
        }
    }
}
