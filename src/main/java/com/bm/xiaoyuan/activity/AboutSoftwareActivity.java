/*
 * Shows the about screen. On creation it reads the installed version name and posts to the version
 * endpoint. The response handler loads the returned HTML `content` into the web view. It shows the
 * check-update button only when the server's `version` differs from the local one. Tapping that
 * button only opens a fixed text dialog; it makes no further request.
 */
package com.bm.xiaoyuan.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.app.ConstantKeys;
import com.bm.xiaoyuan.base.BaseFragmentActivity;
import com.bm.xiaoyuan.widget.dialog.DialogManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutSoftwareActivity extends BaseFragmentActivity implements
		OnClickListener {

	private Button btn_check_update;
	private WebView wv_webview;
	private String mLocalVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView(R.layout.activity_about_software);
		btn_check_update = (Button) findViewById(R.id.btn_check_update);
		wv_webview = (WebView) findViewById(R.id.wv_webview);

		setTitleName("关于软件");
		btn_check_update.setOnClickListener(this);
		// Read before the request is posted, so that `done` has a value to compare against the
		// server version.
		mLocalVersion = getLocalVersion();
		httpRequest.postMap("https://server.shop-app.example/shopapp/sys/getVersion.json", this,
				null, ConstantKeys.about_software, true);

	}

	/**
	 * Asks the package manager for this app's own package with no extra flags and returns its
	 * `versionName`.
	 */
	private String getLocalVersion() {
		PackageInfo packageInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(),
					0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo.versionName;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_check_update:
			DialogManager.getInstance().showTextDialog(this, "当前已是最新版本");
			break;

		default:
			break;
		}
	}

	@Override
	public void done(String message, int requestCode, String response) {
		// Only `ConstantKeys.about_software` responses are handled; any JSON parse failure is
		// printed and leaves the page and button unchanged.
		switch (requestCode) {
		case ConstantKeys.about_software:
			try {
				JSONObject objcet = new JSONObject(response);
				String content = objcet.getString("content");
				wv_webview.loadData(content, "text/html; charset=UTF-8", null);
				// Exact string comparison, e.g. local "1.0" vs server "1.0" hides the button
				// (INVISIBLE keeps its space in the layout), while "1.1" makes it visible.
				if (mLocalVersion.equals(objcet.getString("version"))) {
					btn_check_update.setVisibility(View.INVISIBLE);
				} else {
					btn_check_update.setVisibility(View.VISIBLE);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}
}
