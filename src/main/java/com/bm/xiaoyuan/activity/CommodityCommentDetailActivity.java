/*
 * Lets the user write one comment for each product of an order and send them all at once. onCreate
 * reads the MyOrderItem from the intent extra "item" and shows its product list through MyAdapter.
 * Each row's EditText writes its text into commentTexts by position, so typed text survives when a
 * row is rebuilt. On the button click the rows are rebuilt and their texts joined into one string,
 * which request posts with the order ID. done handles the reply, sets a result for the caller and
 * closes the screen.
 */
package com.bm.xiaoyuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.app.ConstantKeys;
import com.bm.xiaoyuan.base.BaseFragmentActivity;
import com.bm.xiaoyuan.bean.MyOrderItem;
import com.bm.xiaoyuan.bean.ShoppingCarItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommodityCommentDetailActivity extends BaseFragmentActivity {
    private ListView lv_listView;
    private Button btn_login;
    private boolean isCheck=false;
    private MyOrderItem item;
    private Bundle bundle;
    private List<ShoppingCarItem> list;
    private String comment="";
    private List<String> comments;
    /**
     * Text typed in each row, keyed by list position; getView restores rows from it, and the
     * submit loop reads it back through freshly built rows.
     */
    private HashMap<Integer,String> commentTexts;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView(R.layout.activity_commodity_comment_detail);
        setTitleName("商品评价");
         commentTexts = new HashMap<>();
        bundle = getIntent().getExtras();
        item = (MyOrderItem)getIntent().getSerializableExtra("item");
        btn_login = (Button) findViewById(R.id.btn_login);
        lv_listView = (ListView)findViewById(R.id.lv_listView);
        comments = new ArrayList<>();
        // The adapter and the submit loop both index this list, so row i and goodsID i refer to
        // the same product.
        list = item.getList();
        MyAdapter adapter = new MyAdapter();
        lv_listView.setAdapter(adapter);
        btn_login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each getView call here inflates a new row whose EditText is filled from
                // commentTexts, so the loop sees what the user typed even for rows scrolled off
                // screen. The first empty comment sets isCheck false and stops the loop, so
                // nothing is sent.
                for (int i = 0; i < lv_listView.getAdapter().getCount(); i++) {
                    View view= lv_listView.getAdapter().getView(i,null,null);
                    EditText et_comment = (EditText)view.findViewById(R.id.et_comment);
                    Log.e("sjd",et_comment.getText().toString());
                    if (TextUtils.isEmpty(et_comment.getText())) {
                        isCheck = false;
                        break;
                    }else{
                        // Each entry: goodsID@@text@!@
                        comments.add(item.getList().get(i).goodsID+"@@"+et_comment.getText()+"@!@");
                        isCheck=true;}
                }
                // Example: goods 7 with "good" and goods 9 with "ok" give "7@@good@!@9@@ok@!@".
                // comments is cleared afterwards so that a repeated click starts from an empty
                // list.
                comment = "";
                for (int i = 0; i < comments.size(); i++) {
                    comment+=comments.get(i);
                }
                Log.e("sjd",comment);
                comments.clear();
                if (isCheck) {
                   request();
                }else{
                    Toast.makeText(getApplicationContext(),"商品评论不能为空",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Posts the joined string as data, together with the user key and the order ID; the reply
     * comes back through done under ConstantKeys.add_comment.
     */
    public void request(){
        Map<String, String> params = new LinkedHashMap<>();
        params.put("userKey", myApp.getLoginUser().userkey);
        params.put("orderID", item.getOrderID());
        params.put("data", comment);
        httpRequest.postMap("https://shop.example/javamall//shop/goodsList/appGoods!addGoodsComments.do", CommodityCommentDetailActivity.this, params
                , ConstantKeys.add_comment, true);
    }
    @Override
    public void done(String message, int requestCode, String response) {
        switch (requestCode) {
            case ConstantKeys.add_comment:
                Toast.makeText(getApplicationContext(), "评论成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(this, MineOrderActivity.class);
                intent.putExtra("tag", "1");
                setResult(1, intent);
                finish();
                break;
        }

    }
    /**
     * Rows are inflated anew on every call, with no convertView reuse, so any row state has to
     * live in commentTexts rather than in the views.
     */
    class MyAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ShoppingCarItem shoppingCarItem = list.get(position);
            View view = View.inflate(CommodityCommentDetailActivity.this,R.layout.layout_item_commodity_comment_detail,null);
            ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
            TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
            RelativeLayout rl_title = (RelativeLayout)view.findViewById(R.id.rl_title);
            final EditText et_comment = (EditText)view.findViewById(R.id.et_comment);
            // Tapping a row's title area hides the soft keyboard for whichever view currently has
            // focus.
            rl_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager manager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    View focus = getCurrentFocus();
                    if (focus != null) {
                        manager.hideSoftInputFromWindow(focus.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            });

            et_comment.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Stores every change under this row's position, so the latest text is what
                    // getView puts back and what the submit loop reads.
                    commentTexts.put(position, s.toString());

                }

                @Override
                public void afterTextChanged(Editable s) {


                }
            });
            // The watcher is already attached, so this setText fires onTextChanged, which writes
            // the same text back unchanged.
            if (commentTexts.get(position) != null) {
                et_comment.setText(commentTexts.get(position));
            }
            ImageLoader.getInstance().displayImage(shoppingCarItem.imageDefault, iv_pic, myApp.options);
            tv_title.setText(shoppingCarItem.name);
            tv_price.setText(shoppingCarItem.price+"");
            return view;
        }
    }

}
