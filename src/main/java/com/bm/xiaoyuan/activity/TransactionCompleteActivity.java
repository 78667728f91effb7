/*
 * Shows a finished task's details, its participants and its comments, almost entirely from values
 * passed in the launching intent's extras. onCreate first sends a request for the logged-in user's
 * profile, then binds the bundle's strings and string lists to the views. The profile reply lands
 * in done, which fills the avatar and name views. The bundle is kept in a field because the
 * comment adapter reads its lists again each time a row is drawn.
 */
package com.bm.xiaoyuan.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.adapter.PersonTaskImageAdapter;
import com.bm.xiaoyuan.adapter.PersonTaskTypeAdapter;
import com.bm.xiaoyuan.app.ConstantKeys;
import com.bm.xiaoyuan.base.BaseCommonAdapter;
import com.bm.xiaoyuan.base.BaseFragmentActivity;
import com.bm.xiaoyuan.base.ViewHolder;
import com.bm.xiaoyuan.bean.PersonMessage;
import com.bm.xiaoyuan.widget.RoundImageView;
import com.bm.xiaoyuan.widget.ScrollListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedHashMap;
import java.util.Map;

public class TransactionCompleteActivity extends BaseFragmentActivity {

	private RoundImageView iv_pic;
	private TextView tv_name;
	private TextView tv_create_time;
	private TextView tv_money;
	private LinearLayout people_layout;
	private GridView task_type;
	private GridView task_image;
	private TextView tv_title_name;
	private TextView tv_begin;
	private TextView tv_stop;
	private TextView tv_content;
	private TextView tv_comment;
	private TextView tv_praise;
	private TextView tv_message;
	private ScrollListView lv_listview;
	private TextView comment_count;
	/**
	 * Intent extras, read in onCreate and again by the comment list adapter for every row.
	 */
	private Bundle bundle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView(R.layout.activity_transaction_complete);
		setTitleName("交易完成");
		// The profile request goes out before the views below are looked up. done fills iv_pic and
		// tv_name from its reply.
		requestMessage();
		bundle = getIntent().getExtras();
		iv_pic = (RoundImageView) findViewById(R.id.iv_pic);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_create_time = (TextView) findViewById(R.id.tv_create_time);
		tv_money = (TextView) findViewById(R.id.tv_money);
		people_layout = (LinearLayout) findViewById(R.id.people_layout);
		task_type = (GridView) findViewById(R.id.task_type);
		task_image = (GridView) findViewById(R.id.task_image);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_begin = (TextView) findViewById(R.id.tv_begin);
		tv_stop = (TextView) findViewById(R.id.tv_stop);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_comment = (TextView) findViewById(R.id.tv_comment);
		tv_praise = (TextView) findViewById(R.id.tv_praise);
		tv_message = (TextView) findViewById(R.id.tv_message);
		comment_count = (TextView) findViewById(R.id.comment_count);
		lv_listview = (ScrollListView) findViewById(R.id.lv_listview);

		tv_title_name.setText(bundle.getString("name"));
		tv_begin.setText("开始：" + bundle.getString("start"));
		tv_stop.setText("截止：" + bundle.getString("stop"));
		tv_content.setText(bundle.getString("content"));
		// The three counters are shown with a trailing plus sign, so a comment value of "12"
		// displays as "12+".
		tv_comment.setText(bundle.getString("comment") + "+");
		tv_praise.setText(bundle.getString("praise") + "+");
		tv_message.setText(bundle.getString("message") + "+");
		tv_create_time.setText(bundle.getString("create"));
		tv_money.setText(bundle.getString("money"));
		// Task type labels and task images each come as a string list from the bundle and go to
		// their own grid adapter.
		task_type.setAdapter(new PersonTaskTypeAdapter(bundle.getStringArrayList("type"),this));
		task_image.setAdapter(new PersonTaskImageAdapter(bundle.getStringArrayList("image"),this));

		// The heading shows the comment count in brackets only when logoList is non-empty; three
		// entries show 3, and an empty list shows the plain label. The list must be present, since
		// its size is read directly.
		if(bundle.getStringArrayList("logoList").size() > 0)
			comment_count.setText("任务评论 (" + bundle.getStringArrayList("logoList").size() + ")");
		else comment_count.setText("任务评论");

		// peopleLogo, peopleName and peopleTime are parallel lists read by the same index, so the
		// other two must be at least as long as peopleLogo. One inflated row per participant is
		// appended to people_layout.
		for (int i = 0; i < bundle.getStringArrayList("peopleLogo").size(); i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.item_people_layout, null);
			RoundImageView iv_pi2 = (RoundImageView) view.findViewById(R.id.iv_pi2);
			ImageLoader.getInstance().displayImage(bundle.getStringArrayList("peopleLogo").get(i), iv_pi2, myApp.options);
			TextView tv_name2 = (TextView) view.findViewById(R.id.tv_name2);
			tv_name2.setText(bundle.getStringArrayList("peopleName").get(i));
			TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
			tv_time.setText(bundle.getStringArrayList("peopleTime").get(i));
			people_layout.addView(view);
		}

		// The row count follows logoList, and each row reads nameList, contentList and timeList at
		// the same position, so all four lists must line up by index. The item argument goes
		// unused: the logo is read from the bundle again.
		lv_listview.setAdapter(new BaseCommonAdapter<String>(this, bundle.getStringArrayList("logoList"),
				R.layout.layout_item_taskdetail_comment) {
			@Override
			public void convert(ViewHolder helper, String item, int position) {
				ImageView iv_image = (ImageView) helper.getView(R.id.iv_image);
				TextView tv_comment_name = (TextView) helper.getView(R.id.tv_comment_name);
				TextView tv_comment_content = (TextView) helper.getView(R.id.tv_comment_content);
				TextView tv_time = (TextView) helper.getView(R.id.tv_time);
				ImageLoader.getInstance().displayImage(bundle.getStringArrayList("logoList").get(position), iv_image, myApp.options);
				tv_comment_name.setText(bundle.getStringArrayList("nameList").get(position));
				tv_comment_content.setText(bundle.getStringArrayList("contentList").get(position));
				tv_time.setText(bundle.getStringArrayList("timeList").get(position));
			}
		});

	}

	/**
	 * Posts the logged-in user's key to fetch that user's profile, whose reply fills the header in
	 * done.
	 */
	public void requestMessage() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		// Asks for the info of the user returned by myApp.getLoginUser(); the reply is handled under
		// code 1013 in done().
		params.put("userkey", myApp.getLoginUser().userkey);
		httpRequest.postMap("https://server.campus.example/app/user/getUserInfo.json", this,
				params, ConstantKeys.person_message, false);
	}

	@Override
	public void done(String message, int requestCode, String response) {
		switch (requestCode) {
			case ConstantKeys.person_message:
				PersonMessage personMessage = gson.fromJson(response,PersonMessage.class);
				ImageLoader.getInstance().displayImage(personMessage.getLogo(), iv_pic, myApp.options);
				tv_name.setText(personMessage.getName());
				break;

			default:
				break;
		}
	}
}
