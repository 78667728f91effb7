/*
 * Shows the cart items chosen for checkout, their summed price and a delivery address, then places
 * the order and hands it to the payment screen. onCreate reads the serialized item list from the
 * intent, fills the list and the total, and asks the server for the user's addresses, whose reply
 * done turns into the chosen address. Tapping the address row opens either the add-address or the
 * address-manager screen, and onActivityResult replaces the chosen address with whatever comes
 * back. Tapping pay builds a Data request from that address and the items. When the server returns
 * an order ID, done builds a MyOrderItem, opens PayActivity and finishes.
 */
package com.bm.xiaoyuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.app.Constant;
import com.bm.xiaoyuan.app.ConstantKeys;
import com.bm.xiaoyuan.base.BaseCommonAdapter;
import com.bm.xiaoyuan.base.BaseFragmentActivity;
import com.bm.xiaoyuan.base.ViewHolder;
import com.bm.xiaoyuan.bean.AddressListItem;
import com.bm.xiaoyuan.bean.Data;
import com.bm.xiaoyuan.bean.DataGood;
import com.bm.xiaoyuan.bean.MyOrderItem;
import com.bm.xiaoyuan.bean.ShoppingCarItem;
import com.bm.xiaoyuan.util.ToastUtil;
import com.bm.xiaoyuan.util.Util;
import com.bm.xiaoyuan.widget.ScrollListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认支付
 */
public class ConfrimPayActivity extends BaseFragmentActivity implements View.OnClickListener{

    private TextView tv_phone, tv_take_over, tv_address, tv_total_price;
    private ScrollListView lv_listView;
    private List<ShoppingCarItem> selectedList;
    /**
     * Sum of price times quantity over selectedList, built by setTotalPrice; it is both shown in
     * tv_total_price and sent as the order amount.
     */
    private int mTotalPrice;
    /**
     * Set only when the address reply is an empty list; it makes the address row open the
     * add-address screen instead of the manager, and it is cleared once an address comes back.
     */
    private boolean hasNoAddress;
    /**
     * Address the order is placed with: the entry flagged as default, the only entry when the list
     * has one, or whatever the picker returned. Pay refuses to proceed while it is null.
     */
    private AddressListItem mDefalutAddress;

    private Bundle bundle;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView(R.layout.activity_confrim_pay);
        bundle = getIntent().getExtras();
        // The caller's selection arrives as a serializable list under the key "list".
        selectedList = (List<ShoppingCarItem>) bundle.getSerializable("list");

        tv_phone = (TextView) findViewById(R.id.tv_phone);
        RelativeLayout rl_address = (RelativeLayout) findViewById(R.id.rl_address);
        TextView tv_pay = (TextView) findViewById(R.id.tv_pay);
        tv_take_over = (TextView) findViewById(R.id.tv_take_over);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_total_price = (TextView) findViewById(R.id.tv_total_price);
        ScrollView sv_scrollView = (ScrollView) findViewById(R.id.sv_scrollView);
        setTitleName("确认支付");
        lv_listView = (ScrollListView) findViewById(R.id.lv_listView);

        if(selectedList != null){
            lv_listView.setAdapter(new BaseCommonAdapter<ShoppingCarItem>(
                    this, selectedList, R.layout.layout_item_confirm_pay) {
                @Override
                public void convert(ViewHolder helper, ShoppingCarItem item, int position) {
                    // Reads the row's item by position from selectedList, the same list given to
                    // the adapter, so rows and list stay in step.
                    ShoppingCarItem carItem = selectedList.get(position);
                    ImageView iv_pic = helper.getView(R.id.iv_pic);
                    TextView tv_name = helper.getView(R.id.tv_name);
                    TextView tv_price = helper.getView(R.id.tv_price);
                    TextView tv_number = helper.getView(R.id.tv_number);

                    // Image display uses the app-wide options held by myApp.
                    ImageLoader.getInstance().displayImage(carItem.imageDefault, iv_pic, myApp.options);
                    tv_name.setText(carItem.name);
                    tv_price.setText(carItem.price + "");
                    tv_number.setText("x " + carItem.num);
                }
            });

            lv_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Opens the product detail for the tapped row, passing only its goodsID.
                    ShoppingCarItem item = selectedList.get(position);
                    Bundle bundle = new Bundle();
                    bundle.putString("goodsID", item.goodsID);
                    openActivity(CommodityDetailActivity.class, bundle);
                }
            });

            // Runs after the adapter is set, so the total reflects exactly the items being listed.
            setTotalPrice();
        }
        // 滚动到顶部
        sv_scrollView.smoothScrollTo(0, 0);
        tv_pay.setOnClickListener(this);
        rl_address.setOnClickListener(this);

        // The address request is sent even when no list arrived; its reply comes back through done
        // under get_user_address.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("userKey", myApp.getLoginUser().userkey);
        httpRequest.postMap("https://mall.example/javamall//shop/member/appMember!getUserAddress.do", this, params, ConstantKeys.get_user_address, true);
    }

    @Override
    public void done(String message, int requestCode, String response) {
        // Both server replies arrive here, told apart by the request code given to postMap.
        switch (requestCode) {
            case ConstantKeys.get_user_address:
                try {
                    JSONArray array = new JSONObject(response).getJSONArray("addressList");
                    List<AddressListItem> addressList = new ArrayList<AddressListItem>();
                    for (int j = 0; j < array.length(); j++) {
                        AddressListItem item = gson.fromJson(array.getString(j), AddressListItem.class);
                        addressList.add(item);
                        // The default flag is the string "1"; if several entries carry it, the
                        // last one in the array wins.
                        if ("1".equals(item.getDefAddr()))
                            mDefalutAddress = item;
                    }
                    // A single address is used even when it is not flagged: one unflagged entry
                    // still fills the receiver fields.
                    if (addressList.size() == 1)
                        mDefalutAddress = addressList.get(0);

                    // Three display states follow: no addresses (prompt to add), addresses but no
                    // default (prompt to pick, leaving mDefalutAddress null so pay stays blocked),
                    // or a chosen address shown in full.
                    if (addressList.size() == 0) {
                        tv_take_over.setText(Html.fromHtml("<font color=\"#999999\">收货人：</font>请点击添加收货人"));
                        tv_address.setText(Html.fromHtml("<font color=\"#999999\">收货地址：</font>请点击添加收货地址"));
                        hasNoAddress = true;
                    }

                    else if (mDefalutAddress == null) {
                        tv_take_over.setText(Html.fromHtml(
                                "<font color=\"#999999\">收货人：</font>请选择收货人"));
                        tv_address.setText(Html.fromHtml(
                                "<font color=\"#999999\">收货地址：</font>请点击选择收货地址"));
                    } else {
                        tv_take_over.setText(Html.fromHtml(
                                "<font color=\"#999999\">收货人：</font>" + mDefalutAddress.getName()));
                        tv_phone.setText(mDefalutAddress.getMobile());
                        // Area and street are joined with no separator between them.
                        tv_address.setText(Html.fromHtml(
                                "<font color=\"#999999\">收货地址：</font>" + mDefalutAddress.area
                                        + mDefalutAddress.addrress));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case ConstantKeys.GENERATE_ORDER:
                try {
                    // The order reply must hold orderID; if the key is missing, JSONException is
                    // printed and the screen stays open.
                    String orderID = new JSONObject(response).getString("orderID");
                    Bundle bundle = new Bundle();
                    bundle.putString("orderNo", orderID);

                    // Builds a local copy of the order for the payment screen from what was sent,
                    // with orderID used as both sn and orderID and the current time from Util as
                    // the creation time.
                    MyOrderItem item = new MyOrderItem();
                    item.setAddress(mDefalutAddress.addrress);
                    item.setArea(mDefalutAddress.area);
                    item.setCreateTime(Util.getFormatRefreshTime());
                    item.setList(selectedList);
                    item.setSn(orderID);
                    item.setOrderID(orderID);
                    item.setOrderAmount(mTotalPrice + "");
                    item.setShipName(mDefalutAddress.name);
                    item.setMobile(mDefalutAddress.mobile);
                    bundle.putSerializable("item", item);
                    // The money extra is parsed back from the displayed total and cast to int;
                    // since that text came from mTotalPrice, "128" gives 128.
                    bundle.putInt("money", (int) Float.parseFloat(tv_total_price.getText().toString()));
                    openActivity(PayActivity.class, bundle);
                    // Finishing means that pressing back in PayActivity skips this screen.
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }


    /**
     * Adds price × num for each item into mTotalPrice and shows the result: items (30, 2) and (15,
     * 1) give 75.
     */
    private void setTotalPrice(){
        for(int i = 0; i < selectedList.size(); i++){
            ShoppingCarItem item = selectedList.get(i);
            mTotalPrice = mTotalPrice + item.price * item.num;
        }

        tv_total_price.setText(mTotalPrice + "");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_address:
                // With no saved address the user goes straight to adding one; otherwise the
                // manager opens, with isFromMine false so it is used for picking.
                if(hasNoAddress) {
                    Intent intent = new Intent(this, AddAddressActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("add_address", true);
                    intent.putExtras(bundle);
                    // Both branches share one request code, so onActivityResult treats an added
                    // address and a picked one the same way.
                    startActivityForResult(intent, Constant.FOR_RESULT_SELECTED_ADDADDRESS);
                }
                else{
                    Intent intent = new Intent(this, AddressManagerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isFromMine", false);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, Constant.FOR_RESULT_SELECTED_ADDADDRESS);
                }
                break;
            case R.id.tv_pay:
                // Two guards, the receiver text and the chosen address; either one failing shows
                // the same toast and sends nothing.
                String name = tv_take_over.getText().toString();
                if(TextUtils.isEmpty(name))
                {
                    ToastUtil.showLong(this, "请选择收货地址");
                    return;
                }
                if(mDefalutAddress == null){
                    ToastUtil.showLong(this, "请选择收货地址");
                    return;
                }
                // The whole order goes to the server as one gson-serialized Data object in the
                // single "data" parameter.
                Data data = new Data();
                data.userKey = myApp.getLoginUser().userkey;
                data.orderAmount = mTotalPrice + "";
                data.shipName = mDefalutAddress.getName();
                data.area = mDefalutAddress.area;
                data.address = mDefalutAddress.addrress;
                data.mobile = mDefalutAddress.mobile;
                // Each cart item becomes a DataGood, with price and num turned into strings.
                for(int i = 0; i < selectedList.size(); i++){
                    ShoppingCarItem item = selectedList.get(i);
                    DataGood good = new DataGood();
                    good.price = item.price + "";
                    good.num = item.num + "";
                    good.goodsID = item.goodsID;
                    good.name = item.name;
                    data.goods.add(good);
                }
                String json = gson.toJson(data, Data.class);
                Map<String, String> params = new LinkedHashMap<String, String>();
                params.put("data", json);
                httpRequest.postMap("https://mall.example/javamall//shop/order/appOrder!addGoodsOrder.do", this, params, ConstantKeys.GENERATE_ORDER, true);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result counts only when an Intent comes back; cancelling without data keeps the
        // current address.
        if(data != null) {
            if (requestCode == Constant.FOR_RESULT_SELECTED_ADDADDRESS) {
                // The picked address comes as the serializable extra "address". It becomes the
                // order address and clears hasNoAddress, so the next tap opens the manager.
                mDefalutAddress = (AddressListItem) data.getSerializableExtra("address");
                hasNoAddress = false;
                tv_take_over.setText(Html.fromHtml("<font color=\"#999999\">收货人：</font>" + mDefalutAddress.getName()));
                tv_phone.setText(mDefalutAddress.getMobile());
                tv_address.setText(Html.fromHtml("<font color=\"#999999\">收货地址：</font>" + mDefalutAddress.area + mDefalutAddress.addrress));
            }
        }
    }
}
