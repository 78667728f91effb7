/*
 * Shows one notification from the intent extras: createDate goes into tv_time, and tv_content
 * shows the title, a line break and the content. MineMessageActivity supplies these three values
 * when a row is tapped.
 */
package com.bm.xiaoyuan.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.base.BaseFragmentActivity;

public class MineMessageDetailActivity extends BaseFragmentActivity {
    private TextView tv_time,tv_content;
    private Bundle bundle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        contentView(R.layout.activity_mine_message_detail);
        setTitleName("我的消息");

        tv_time= (TextView) findViewById(R.id.tv_time);
        tv_content= (TextView) findViewById(R.id.tv_content);
        bundle=getIntent().getExtras();
        tv_time.setText(bundle.getString("createDate"));
        tv_content.setText(bundle.getString("title")+"\n"+bundle.getString("content"));
    }
}
