/*
 * Lays out the share-after screen and fills its list with two fixed string entries, each shown in
 * the task-detail comment row layout. onCreate sets the layout before initViews, because initViews
 * looks up the list view inside that layout.
 */
package com.bm.xiaoyuan.activity;

import android.os.Bundle;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.base.BaseCommonAdapter;
import com.bm.xiaoyuan.base.BaseFragmentActivity;
import com.bm.xiaoyuan.widget.ScrollListView;

import java.util.ArrayList;
import java.util.List;

public class ShareAfterActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView(R.layout.activity_share_after);
        initViews();
    }

    private void initViews() {
        // The lookup returns null unless contentView has already set the layout that holds this
        // id.
        ScrollListView lv_listview = (ScrollListView) findViewById(R.id.lv_listview);
        List<String> list = new ArrayList<>();
        list.add("111");
        list.add("111");

        // The anonymous adapter adds no behaviour of its own, so each row is built only by
        // BaseCommonAdapter from the comment row layout and the two list entries.
        lv_listview.setAdapter(new BaseCommonAdapter<String>(ShareAfterActivity.this, list, R.layout.layout_item_taskdetail_comment) {
        });
    }
}
