/*
 * Shows the user's shopping cart as a list of swipeable rows and lets them select items, change
 * quantities, check out, delete or move items to favorites. onStart fetches the cart from the
 * server, and done() rebuilds the shared shoppingCarItems list and refreshes the adapter. Row
 * clicks and the header checkbox change each item's isCheck and num directly. They then call
 * checkWhetherAllChoose, which recomputes the total and syncs the select-all box. A right-hand
 * button switches between two modes, and the mode decides whether the bottom button starts
 * checkout or deletion. Deletes and favorites are posted to the server, and a finished delete
 * triggers a fresh fetch.
 */
package com.bm.xiaoyuan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.app.ConstantKeys;
import com.bm.xiaoyuan.base.BaseCommonAdapter;
import com.bm.xiaoyuan.base.BaseFragmentActivity;
import com.bm.xiaoyuan.base.ViewHolder;
import com.bm.xiaoyuan.bean.ShoppingCarItem;
import com.bm.xiaoyuan.util.ToastUtil;
import com.bm.xiaoyuan.widget.SwipeLayout;
import com.bm.xiaoyuan.widget.dialog.DialogManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCarActivity extends BaseFragmentActivity implements OnClickListener {

    private TextView tv_collect;
    private TextView tv_pay;
    private TextView tv_right;
    private TextView tv_center;
    private CheckBox cb_total_choose;
    private boolean isTotalChoose;
    private TextView tv_total_price;
    private ListView lv_listView;
    /**
     * EDIT and COMPLETE are only compared with each other through currentMode, so their values
     * matter only in that they differ.
     */
    private static final int EDIT = 34;
    private static final int COMPLETE = 35;
    private int currentMode = EDIT;
    /**
     * Running sum of price × num over the checked items; every caller resets it to 0 before
     * recomputing it, because checkWhetherAllChoose only adds to it.
     */
    private int mTotalPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView(R.layout.activity_shopping_car);
        tv_collect = (TextView) findViewById(R.id.tv_collect);
        tv_pay = (TextView) findViewById(R.id.tv_pay);
        cb_total_choose = (CheckBox) findViewById(R.id.cb);
        tv_right = findTextViewById(R.id.tv_right);
        tv_total_price = findTextViewById(R.id.tv_total_price);
        tv_center = findTextViewById(R.id.tv_center);
        tv_right.setVisibility(View.VISIBLE);
        // Must run after tv_right, tv_collect and tv_pay are found, since changeMode writes to all
        // three.
        changeMode();
        lv_listView = (ListView) findViewById(R.id.lv_listView);
        tv_right.setOnClickListener(this);
        tv_pay.setOnClickListener(this);
        tv_collect.setOnClickListener(this);
        cb_total_choose.setOnClickListener(this);
        // Created before onStart's first request, so done() and the click handlers always find a
        // list, even an empty one.
        shoppingCarItems = new ArrayList<>();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, so the cart is fetched again after returning
        // from checkout or another screen.
        initData();
    }

    private void initData() {
        // The total shown after a reload starts from zero, since done() prints mTotalPrice without
        // summing anything.
        mTotalPrice = 0;
        Map<String, String> params = new LinkedHashMap<>();
        params.put("userKey", myApp.getLoginUser().userkey);
        httpRequest.postMap("https://mall.example/javamall//shop/cart/appCart!getGoodsCartList.do", ShoppingCarActivity.this, params, ConstantKeys.SHOPPINGCAR_LIST, true);
    }

    @Override
    public void done(String message, int requestCode, String result) {
        switch (requestCode) {
            case ConstantKeys.SHOPPINGCAR_LIST:
                try {
                    JSONObject jo = new JSONObject(result);
                    JSONArray ja = jo.getJSONArray("cartList");
                    // The same list instance is cleared and refilled rather than replaced, so the
                    // existing adapter sees the new rows when notified.
                    shoppingCarItems.clear();
                    for (int i = 0; i < ja.length(); i++) {
                        ShoppingCarItem item = gson.fromJson(ja.getString(i), ShoppingCarItem.class);
                        shoppingCarItems.add(item);
                    }
                    // The adapter is built on the first response only; later responses just notify
                    // it.
                    if (adapter == null) {
                        adapter = new ShoppingCarAdatper<ShoppingCarItem>(ShoppingCarActivity.this, shoppingCarItems, R.layout.layout_item_shopping_car);
                        lv_listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    tv_total_price.setText(mTotalPrice + "");

                    // With no items the title is the plain label; otherwise it shows the count,
                    // e.g. 3 items give the label followed by "(3)".
                    if (shoppingCarItems.size() == 0) {
                        tv_center.setText("购物车");
                    } else {
                        tv_center.setText("购物车(" + shoppingCarItems.size() + ")");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case ConstantKeys.DELETE_SHOPPINGCAR:
                // A finished delete only reloads the cart, so the list and title are rebuilt from
                // server data rather than patched locally.
                mTotalPrice = 0;
                initData();
                break;
            case ConstantKeys.add_collect:
                DialogManager.getInstance().showTextDialog(ShoppingCarActivity.this, "已移入收藏夹，您可以到收藏夹中查看");
                break;
        }

    }

    /**
     * In EDIT mode the bottom button checks out and favorites are hidden; in COMPLETE mode the
     * bottom button deletes and the favorites button appears.
     */
    private void changeMode() {
        if (currentMode == EDIT) {
            tv_right.setText("编辑");
            tv_collect.setVisibility(View.INVISIBLE);
            tv_pay.setText("结算");
        } else if (currentMode == COMPLETE) {
            tv_right.setText("完成");
            tv_collect.setVisibility(View.VISIBLE);
            tv_pay.setText("删除");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_pay:
                // Gathers the checked items and refuses to leave the screen when none is checked.
                if (currentMode == EDIT) {
                    List<ShoppingCarItem> list = new ArrayList<>();
                    for (int i = 0; i < shoppingCarItems.size(); i++) {
                        if (shoppingCarItems.get(i).isCheck) {
                            list.add(shoppingCarItems.get(i));
                        }
                    }
                    if (list.size() == 0) {
                        ToastUtil.showLong(ShoppingCarActivity.this, "请选择要结算的商品");
                        return;
                    }
                    Intent intent = new Intent(ShoppingCarActivity.this, ConfrimPayActivity.class);
                    Bundle bundle = new Bundle();
                    // ArrayList is Serializable, and its items travel with it, so ShoppingCarItem
                    // must be serializable as well.
                    bundle.putSerializable("list", (Serializable) list);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 3429);
                } else if (currentMode == COMPLETE) {
                    // Counts units, not rows: two checked items with num 2 and 3 give a prompt for
                    // 5 goods.
                    int count = 0;
                    for (int i = 0; i < shoppingCarItems.size(); i++) {
                        if (shoppingCarItems.get(i).isCheck) {
                            count += shoppingCarItems.get(i).num;
                        }
                    }
                    if (count == 0) {
                        ToastUtil.showLong(ShoppingCarActivity.this, "请选择要删除的商品");
                        return;
                    }
                    DialogManager.getInstance().showConfirmPay(ShoppingCarActivity.this, ShoppingCarActivity.this, "确认删除这" + count + "个商品？");
                }
                break;

            // This id has no listener set in this activity; it arrives through the confirmation
            // dialog opened above, which receives the activity.
            case R.id.btn_confirm:
                DialogManager.getInstance().disMissDialog();
                StringBuilder buff = new StringBuilder();
                for (int i = 0; i < shoppingCarItems.size(); i++) {
                    if (shoppingCarItems.get(i).isCheck) {
                        buff.append(shoppingCarItems.get(i).cartID + ",");
                    }
                }
                String array = buff.toString();
                // Drops the trailing comma, so cart IDs 7 and 9 are sent as "7,9".
                array = array.substring(0, array.length() - 1);
                Map<String, String> params = new LinkedHashMap<>();
                params.put("cartID", array);
                params.put("userKey", myApp.getLoginUser().userkey);
                httpRequest.postMap("https://mall.example/javamall//shop/cart/appCart!updateGoodsCart.do", ShoppingCarActivity.this, params, ConstantKeys.DELETE_SHOPPINGCAR, true);
                break;

            case R.id.cb:
                mTotalPrice = 0;
                // isTotalChoose holds the select-all state before this click. When it was false,
                // every item is checked and the total is summed, e.g. prices 5 and 20 with nums 2
                // and 1 give 30. Otherwise every item is unchecked and the total is hidden.
                if (!isTotalChoose) {
                    for (int i = 0; i < shoppingCarItems.size(); i++) {
                        shoppingCarItems.get(i).isCheck = true;
                        mTotalPrice += shoppingCarItems.get(i).price * shoppingCarItems.get(i).num;
                    }
                    tv_total_price.setVisibility(View.VISIBLE);
                    tv_total_price.setText(mTotalPrice + "");
                } else {
                    for (int i = 0; i < shoppingCarItems.size(); i++) {
                        shoppingCarItems.get(i).isCheck = false;
                    }
                    tv_total_price.setVisibility(View.INVISIBLE);
                }
                // Flipped only after the branch, since the branch reads the old state.
                isTotalChoose = !isTotalChoose;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.tv_collect: {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < shoppingCarItems.size(); i++) {
                    if (shoppingCarItems.get(i).isCheck) {
                        // Favorites are keyed by goodsID, while deletion uses cartID.
                        builder.append(shoppingCarItems.get(i).goodsID + ",");
                    }
                }
                String goodsIDs = builder.toString();
                // An empty builder means nothing was checked, so the request is not sent.
                if (TextUtils.isEmpty(goodsIDs)) {
                    ToastUtil.showLong(ShoppingCarActivity.this, "请选择要收藏的商品");
                    return;
                }
                goodsIDs = goodsIDs.substring(0, goodsIDs.length() - 1);
                Map<String, String> params1 = new LinkedHashMap<>();
                params1.put("userKey", myApp.getLoginUser().userkey);
                params1.put("goodsIDs", goodsIDs);
                httpRequest.postMap("https://mall.example/javamall//shop/goodsList/appGoods!addGoodsFavorite.do", ShoppingCarActivity.this, params1, ConstantKeys.add_collect, true);
                break;
            }

            case R.id.tv_right:
                if (currentMode == EDIT) {
                    currentMode = COMPLETE;
                } else if (currentMode == COMPLETE) {
                    currentMode = EDIT;
                }
                // Switching modes clears every selection, the select-all box and the total, so a
                // checkout selection never carries over into a delete and the reverse.
                for (int i = 0; i < shoppingCarItems.size(); i++) {
                    shoppingCarItems.get(i).isCheck = false;
                }
                isTotalChoose = false;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                cb_total_choose.setChecked(false);
                changeMode();
                mTotalPrice = 0;
                tv_total_price.setText(mTotalPrice + "");
                break;
        }
    }

    private ShoppingCarAdatper<ShoppingCarItem> adapter;
    private List<ShoppingCarItem> shoppingCarItems;

    /**
     * Each row is a SwipeLayout that shows one cart item and can slide open to reveal a delete
     * action.
     */
    class ShoppingCarAdatper<T> extends BaseCommonAdapter {
        /**
         * Holds the rows that are open now, so that opening one row can close the others.
         */
        private ArrayList<SwipeLayout> swipeList = new ArrayList<>();

        public ShoppingCarAdatper(Context context, List mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void convert(ViewHolder helper, Object ite, final int position) {
            // Reads the item from the activity's list by position and ignores the ite argument;
            // the listeners below capture the same position.
            ShoppingCarItem item = shoppingCarItems.get(position);
            ImageView iv_pic = (ImageView) helper.getView(R.id.iv_pic);
            CheckBox cb = (CheckBox) helper.getView(R.id.cb);

            TextView iv_subtract = (TextView) helper.getView(R.id.iv_subtract);
            TextView iv_plus = (TextView) helper.getView(R.id.iv_plus);

            TextView tv_name = (TextView) helper.getView(R.id.tv_name);
            TextView tv_price = (TextView) helper.getView(R.id.tv_price);
            final TextView tv_number = (TextView) helper.getView(R.id.tv_number);

            cb.setChecked(item.isCheck);
            ImageLoader.getInstance().displayImage(item.imageDefault, iv_pic, myApp.options);
            tv_name.setText(item.name);
            // Prices above 10000 are divided by 10000 and shown with a W suffix; smaller prices
            // are shown as they are.
            if (item.price > 10000) {
                tv_price.setText(item.price / 10000 + "W");
            } else {
                tv_price.setText(item.price + "");
            }
            // The leading spaces are padding only; the quantity handlers trim them off before
            // parsing the number.
            tv_number.setText("    " + item.num);

            cb.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShoppingCarItem item = shoppingCarItems.get(position);
                    item.isCheck = !item.isCheck;
                    // The total is reset here because checkWhetherAllChoose adds onto it.
                    mTotalPrice = 0;
                    checkWhetherAllChoose();
                }
            });

            iv_subtract.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShoppingCarItem item = shoppingCarItems.get(position);
                    // The quantity is parsed back from the label rather than taken from item.num,
                    // so the label and the item must stay in step.
                    String number = tv_number.getText().toString().trim();
                    int num = Integer.parseInt(number);
                    --num;
                    // The quantity never drops below 1: pressing minus at 1 gives 0, which is
                    // raised back to 1.
                    if (num < 1) {
                        num = 1;
                    }
                    item.num = num;
                    tv_number.setText("    " + num);
                    mTotalPrice = 0;
                    checkWhetherAllChoose();
                }
            });

            iv_plus.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShoppingCarItem item = shoppingCarItems.get(position);
                    String number = tv_number.getText().toString().trim();
                    int num = Integer.parseInt(number);
                    // No upper limit is applied to the quantity, and the change stays local;
                    // nothing is sent to the server here.
                    item.num = ++num;
                    tv_number.setText("    " + num);
                    mTotalPrice = 0;
                    checkWhetherAllChoose();
                }
            });

            SwipeLayout layout = (SwipeLayout) helper.getConvertView();
            layout.setEnable(true);
            layout.setListener(new SwipeLayout.OnSwipeLayoutListener() {
                @Override
                public void onClose(SwipeLayout mSwipeLayout) {
                    swipeList.remove(mSwipeLayout);
                }

                @Override
                public void onOpen(SwipeLayout mSwipeLayout) {
                    // Together with onClose, this keeps swipeList equal to the set of open rows.
                    swipeList.add(mSwipeLayout);
                }

                @Override
                public void onDraging(SwipeLayout mSwipeLayout) {

                }

                @Override
                public void onStartClose(SwipeLayout mSwipeLayout) {

                }

                @Override
                public void onStartOpen(SwipeLayout mSwipeLayout) {
                    // Closes every other open row before this one opens, so at most one row shows
                    // its delete action.
                    for (SwipeLayout s : swipeList) {
                        s.close();
                    }
                    swipeList.clear();
                }

                @Override
                public void onContentClick() {

                }

                @Override
                public void onDeleteClick() {
                    // Deletes only this row's cart entry; the DELETE_SHOPPINGCAR response then
                    // reloads the whole list.
                    ShoppingCarItem item = shoppingCarItems.get(position);
                    Map<String, String> params = new LinkedHashMap<>();
                    params.put("cartID", item.cartID);
                    params.put("userKey", myApp.getLoginUser().userkey);
                    httpRequest.postMap("https://mall.example/javamall//shop/cart/appCart!updateGoodsCart.do", ShoppingCarActivity.this, params, ConstantKeys.DELETE_SHOPPINGCAR, true);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mTotalPrice = 0;
        for (int i = 0; i < shoppingCarItems.size(); i++) {
            shoppingCarItems.get(i).isCheck = false;
        }
        tv_total_price.setText(mTotalPrice + "");
        // checkWhetherAllChoose below overwrites isTotalChoose with the computed state, so the
        // final value does not come from this toggle.
        isTotalChoose = !isTotalChoose;
        adapter.notifyDataSetChanged();
        checkWhetherAllChoose();
    }

    /**
     * Makes one pass that both decides whether every item is checked and adds price × num of the
     * checked ones into mTotalPrice. For example, with one checked item at price 5 and num 2
     * beside one unchecked item, the total becomes 10 and the select-all box is cleared. An empty
     * cart counts as all chosen. The total label is always made visible here.
     */
    private void checkWhetherAllChoose() {
        boolean isAllChoose = true;
        for (int i = 0; i < shoppingCarItems.size(); i++) {
            if (!shoppingCarItems.get(i).isCheck) {
                isAllChoose = false;
            } else {
                mTotalPrice += shoppingCarItems.get(i).price * shoppingCarItems.get(i).num;
            }
        }
        tv_total_price.setText(mTotalPrice + "");
        tv_total_price.setVisibility(View.VISIBLE);
        isTotalChoose = isAllChoose;
        cb_total_choose.setChecked(isAllChoose);
    }
}
