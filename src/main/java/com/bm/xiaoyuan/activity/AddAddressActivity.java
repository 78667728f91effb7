/*
 * A single form both creates and edits a delivery address, with the mode chosen by the boolean
 * extra `add_address`. In edit mode the fields are pre-filled from a serialized `AddressListItem`,
 * and that item's `addrID` is sent with the update. Saving checks the four fields in order and
 * posts to the add or update endpoint. `done` then finishes the screen; only the add path returns
 * the parsed new address as the `address` result extra.
 */
package com.bm.xiaoyuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.app.ConstantKeys;
import com.bm.xiaoyuan.base.BaseFragmentActivity;
import com.bm.xiaoyuan.bean.AddressListItem;
import com.bm.xiaoyuan.util.ToastUtil;
import com.bm.xiaoyuan.util.Util;

import java.util.LinkedHashMap;
import java.util.Map;

public class AddAddressActivity extends BaseFragmentActivity implements
		OnClickListener {

	private EditText et_name;
	private EditText et_phone;
	private EditText tv_area;
	private EditText et_area;
	/**
	 * Set only in edit mode; it stays null when adding, so it must only be read on the edit
	 * branch.
	 */
	private AddressListItem listItem;
	private boolean isFromAdd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView(R.layout.activity_add_address);
		// `getExtras()` must be non-null, so callers must always pass a bundle, even for the add
		// case.
		isFromAdd = getIntent().getExtras().getBoolean("add_address", false);
		TextView tv_right = findTextViewById(R.id.tv_right);
		et_name = (EditText) findViewById(R.id.et_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_area = (EditText) findViewById(R.id.et_area);
		tv_area = (EditText) findViewById(R.id.tv_area);
		if (isFromAdd) {
			setTitleName("新增地址");
		} else {
			setTitleName("编辑地址");
			listItem = (AddressListItem) getIntent().getExtras().getSerializable(
					"address");
			et_name.setText(listItem.getName());
			et_phone.setText(listItem.getMobile());
			et_area.setText(listItem.getAddrress());
			tv_area.setText(listItem.getArea());
		}

		tv_right.setText("保存");
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setOnClickListener(this);

	}

	@Override
	public void done(String message, int requestCode, String response) {
		switch (requestCode) {
		// The add response body is parsed into the returned address, so callers that started this
		// screen for a result receive the server's copy, including any fields it assigned.
		case ConstantKeys.add_new_address: {
			Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
			AddressListItem addressListItem = gson.fromJson(response,
					AddressListItem.class);
			Intent intent = new Intent();
			intent.putExtra("address", addressListItem);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
		// Editing sets no result; the list screen sees the change because it reloads in its own
		// `onStart`.
		case ConstantKeys.EDIT_ADDRESS: {
			Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
			finish();
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each failed check shows a toast and breaks out of the switch, so no request is sent
		// until name, phone, area and detail are all non-blank after trimming, checked in that
		// order.
		case R.id.tv_right: {
			String name = et_name.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				ToastUtil.showLong(this, "请填写收件人姓名");
				break;
			}
			String phone = et_phone.getText().toString().trim();
			// The empty check comes first, so `Util.isMobileNO` is only reached with non-blank
			// input.
			if (TextUtils.isEmpty(phone) || !Util.isMobileNO(phone)) {
				ToastUtil.showLong(this, "请填写正确手机号");
				break;
			}

			String area = tv_area.getText().toString().trim();
			if (TextUtils.isEmpty(area)) {
				ToastUtil.showLong(this, "请填写省市区");
				break;
			}

			String areaAddress = et_area.getText().toString().trim();
			if (TextUtils.isEmpty(areaAddress)) {
				ToastUtil.showLong(this, "请填写详细地址");
				break;
			}
			// Both branches send the same five fields under the server's key names, including
			// `addrress` as spelled. The update call differs only by adding `addrID` and using
			// `EDIT_ADDRESS` as its request code.
			if (isFromAdd) {
				Map<String, String> params = new LinkedHashMap<String, String>();
				params.put("userKey", myApp.getLoginUser().userkey);
				params.put("name", name);
				params.put("mobile", phone);
				params.put("area", area);
				params.put("addrress", areaAddress);
				httpRequest.postMap("https://shop-app.example/javamall//shop/member/appMember!addUserAddress.do",
						this, params, ConstantKeys.add_new_address, true);
			} else {
				Map<String, String> params = new LinkedHashMap<String, String>();
				params.put("userKey", myApp.getLoginUser().userkey);
				params.put("name", name);
				params.put("mobile", phone);
				params.put("area", area);
				params.put("addrress", areaAddress);
				params.put("addrID", listItem.addrID);
				httpRequest.postMap("https://shop-app.example/javamall//shop/member/appMember!updateUserAddress.do",
						this, params, ConstantKeys.EDIT_ADDRESS, true);
			}
			break;
		}
		default:
			break;
		}
	}

}
