/*
 * Lists the logged-in user's addresses in swipeable rows. The list is reloaded from the server in
 * every `onStart`, so changes made on the add/edit screen show up on return. Each row offers three
 * actions: set as default, edit (which opens `AddAddressActivity` in edit mode), and delete. The
 * set-default response, and a response with request code 36, trigger another fetch. A fetch
 * response rebuilds `addressList` and installs a fresh adapter over it. When the screen was not
 * opened with `isFromMine`, tapping a row returns that address as the `address` result and closes
 * the screen.
 */
package com.bm.xiaoyuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.app.ConstantKeys;
import com.bm.xiaoyuan.base.BaseFragmentActivity;
import com.bm.xiaoyuan.bean.AddressListItem;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址管理界面
 *
 */
public class AddressManagerActivity extends BaseFragmentActivity implements
        View.OnClickListener, OnItemClickListener {

    private ListView lv_listView;
    /**
     * False unless the launching bundle sets it. When false, the screen acts as an address picker;
     * when true, row taps do nothing.
     */
    private boolean isFromMine;
    /**
     * Null until the first fetch response arrives. It is replaced wholesale on every fetch, and
     * both the adapter and the item handlers read it by position.
     */
    private List<AddressListItem> addressList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView(R.layout.activity_address_manager);
        setTitleName("地址管理");
        isFromMine = getIntent().getExtras().getBoolean("isFromMine", false);
        lv_listView = (ListView) findViewById(R.id.lv_listView);
        TextView tv_right = findTextViewById(R.id.tv_right);
        tv_right.setText("新增");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);
        lv_listView.setOnItemClickListener(this);
    }

    /**
     * Fetching here rather than in `onCreate` also refreshes the list after returning from the add
     * or edit screen.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("userKey", myApp.getLoginUser().userkey);
        httpRequest.postMap("https://shop-app.example/javamall//shop/member/appMember!getUserAddress.do",
                this, params, ConstantKeys.get_user_address, true);

    }

    /**
     * Both refetch cases post the same request with `get_user_address`, so the list shown always
     * comes from a new server read, never a local patch.
     */
    @Override
    public void done(String message, int requestCode, String response) {
        switch (requestCode) {
            case ConstantKeys.get_user_address:
                try {
                    JSONObject obj = new JSONObject(response);
                    JSONArray array = obj.getJSONArray("addressList");
                    // A new list plus a new adapter are built on each response, which resets the
                    // ListView to the freshly loaded rows.
                    addressList = new ArrayList<AddressListItem>();
                    for (int j = 0; j < array.length(); j++) {
                        AddressListItem item = gson.fromJson(array.getString(j), AddressListItem.class);
                        addressList.add(item);
                    }
                    AddressManagerAdapter adapter = new AddressManagerAdapter();
                    lv_listView.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case ConstantKeys.DEFAULT_ADDRESS: {
                Map<String, String> params = new LinkedHashMap<String, String>();
                params.put("userKey", myApp.getLoginUser().userkey);
                httpRequest.postMap("https://shop-app.example/javamall//shop/member/appMember!getUserAddress.do",
                        this, params, ConstantKeys.get_user_address, true);
                break;
            }
            // Handled exactly like the default-address case: it re-posts the address fetch.
            case 36: {
                Map<String, String> params = new LinkedHashMap<String, String>();
                params.put("userKey", myApp.getLoginUser().userkey);
                httpRequest.postMap("https://shop-app.example/javamall//shop/member/appMember!getUserAddress.do",
                        this, params, ConstantKeys.get_user_address, true);
                break;
            }

            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right: {
                Bundle bundle = new Bundle();
                bundle.putBoolean("add_address", true);
                openActivity(AddAddressActivity.class, bundle);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Rows can only be tapped once the adapter has items, so `addressList` is non-null here.
        if (!isFromMine) {
            AddressListItem listItem = addressList.get(position);
            Intent intent = new Intent();
            intent.putExtra("address", listItem);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Uses the swipe library's adapter: `getSwipeLayoutResourceId` names the swipe container
     * inside each row. The library calls `generateView` to inflate a row and `fillValues` to bind
     * it, so per-row data and listeners are set in `fillValues`.
     */
    class AddressManagerAdapter extends BaseSwipeAdapter {

        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipe;
        }

        @Override
        public View generateView(final int position, ViewGroup parent) {
            return View.inflate(AddressManagerActivity.this,
                    R.layout.layout_item_address_manager, null);
        }

        @Override
        public void fillValues(final int position, View v) {
            RelativeLayout rl_delete = (RelativeLayout) v
                    .findViewById(R.id.rl_delete);
            TextView tv_edit = (TextView) v.findViewById(R.id.tv_edit);
            TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
            TextView tv_phone = (TextView) v.findViewById(R.id.tv_phone);
            TextView tv_area = (TextView) v.findViewById(R.id.tv_area);
            CheckBox cb_edit = (CheckBox) v.findViewById(R.id.cb_edit);
            final AddressListItem item = addressList.get(position);

            tv_name.setText(item.getName());
            tv_phone.setText(item.getMobile());
            tv_area.setText(item.getArea() + item.getAddrress());
            // An address counts as default only when `getDefAddr()` is exactly "1"; any other
            // value, including null, leaves the box unchecked.
            cb_edit.setChecked("1".equals(item.getDefAddr()));
            // The tap toggles the box locally at once. The posted request uses `DEFAULT_ADDRESS`,
            // and its response triggers a full refetch that redraws every box from server state.
            cb_edit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddressListItem listItem = addressList.get(position);
                    Map<String, String> params = new LinkedHashMap<String, String>();
                    params.put("userKey", myApp.getLoginUser().userkey);
                    params.put("addrID", listItem.addrID);
                    httpRequest.postMap("https://shop-app.example/javamall//shop/member/appMember!updateAddrState.do",
                            AddressManagerActivity.this, params, ConstantKeys.DEFAULT_ADDRESS, false);
                }
            });

            // Opens the editor in edit mode with the whole item serialized. There is no result
            // handling here; the `onStart` refetch picks up the edit.
            tv_edit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddressListItem listItem = addressList.get(position);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("add_address", false);
                    bundle.putSerializable("address", listItem);
                    openActivity(AddAddressActivity.class, bundle);
                }
            });

            // Deletion is sent with request code 35 and `false` as the last argument, like the
            // set-default call.
            rl_delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddressListItem listItem = addressList.get(position);
                    Map<String, String> params = new LinkedHashMap<String, String>();
                    params.put("userKey", myApp.getLoginUser().userkey);
                    params.put("addrID", listItem.addrID);
                    httpRequest.postMap("https://shop-app.example/javamall//shop/member/appMember!delUserAddress.do",
                            AddressManagerActivity.this, params, 35, false);
                }
            });
        }

        @Override
        public int getCount() {
            // Returns 0 before the first response, so the list stays empty until data arrives.
            return addressList == null ? 0 : addressList.size();
        }

        @Override
        public Object getItem(int position) {
            return addressList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }
}
