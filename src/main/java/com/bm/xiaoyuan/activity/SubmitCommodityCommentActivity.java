/*
 * Lets the logged-in user rate another user on a task with one to five stars and a written
 * comment, then posts it to the server. onCreate reads a Tasks and a User from the launching
 * intent's extras, and initViews fills the header views from them and wires every clickable view
 * to onClick. Star taps change the shared mStarCount, which setAllStarGray paints and the submit
 * branch sends as the score. The server's reply comes back through done, which closes the screen.
 */
package com.bm.xiaoyuan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.app.ConstantKeys;
import com.bm.xiaoyuan.base.BaseFragmentActivity;
import com.bm.xiaoyuan.bean.TaskDetail.Tasks;
import com.bm.xiaoyuan.bean.User;
import com.bm.xiaoyuan.util.ToastUtil;
import com.bm.xiaoyuan.widget.RoundImageViewSize;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedHashMap;
import java.util.Map;

public class SubmitCommodityCommentActivity extends BaseFragmentActivity implements
            OnClickListener{

	private Tasks mTask;
	private User mUsers;
	private EditText et_content;
	private ImageView iv_star1;
	private ImageView iv_star2;
	private ImageView iv_star3;
	private ImageView iv_star4;
	private ImageView iv_star5;
	private LinearLayout ll_stars;
	/**
	 * Current rating, 0 to 5. 0 means not rated yet and blocks submission. Only the star taps in
	 * onClick change it.
	 */
	private int mStarCount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView(R.layout.activity_submit_commodity_comment);
		setTitleName("任务评价");
		// Both extras must be present and of these types, because initViews reads fields of mTask
		// and mUsers right after this.
		mTask = (Tasks) getIntent().getExtras().getSerializable("task");
		mUsers = (User) getIntent().getExtras().getSerializable("user");
		initViews();
	}

	private void initViews() {
		ImageView iv_pic = (ImageView) findViewById(R.id.iv_pic);//任务logo
		iv_star1 = (ImageView) findViewById(R.id.iv_star1);
		iv_star2 = (ImageView) findViewById(R.id.iv_star2);
		iv_star3 = (ImageView) findViewById(R.id.iv_star3);
		iv_star4 = (ImageView) findViewById(R.id.iv_star4);
		iv_star5 = (ImageView) findViewById(R.id.iv_star5);
		RelativeLayout rl_portrait = (RelativeLayout) findViewById(R.id.rl_portrait);
		TextView tv_name = (TextView) findViewById(R.id.tv_name);//任务name
		TextView tv_time= (TextView) findViewById(R.id.tv_time);
		TextView tv_release = (TextView) findViewById(R.id.tv_release);
		TextView tv_price = (TextView) findViewById(R.id.tv_price);//任务价格
		TextView tv_name1 = (TextView) findViewById(R.id.tv_name1);//用户
		TextView tv_user_time = (TextView) findViewById(R.id.tv_user_time);
		RoundImageViewSize iv_pic1 = (RoundImageViewSize) findViewById(R.id.iv_pic1);
		ll_stars = (LinearLayout) findViewById(R.id.ll_stars);
		et_content = (EditText) findViewById(R.id.et_content1);
		Button btn_log_out = (Button) findViewById(R.id.btn_log_out);
		// The task logo and the rated user's avatar load through the shared ImageLoader with the
		// app-wide display options.
		ImageLoader.getInstance().displayImage(mTask.logoUrl, iv_pic,
				myApp.options);
		ImageLoader.getInstance().displayImage(mUsers.logo, iv_pic1,
				myApp.options);
		tv_name.setText(mTask.taskName);
		tv_time.setText(mTask.createDate);
		tv_release.setText(mTask.content);
		tv_price.setText(mTask.money);
		tv_name1.setText(mUsers.nickName);
		tv_user_time.setText(mUsers.date);
		rl_portrait.setOnClickListener(this);
		iv_star1.setOnClickListener(this);
		iv_star2.setOnClickListener(this);
		iv_star3.setOnClickListener(this);
		iv_star4.setOnClickListener(this);
		iv_star5.setOnClickListener(this);
		btn_log_out.setOnClickListener(this);
	}


	@Override
	public void done(String message, int requestCode, String response) {
		switch (requestCode) {
		case ConstantKeys.ISSUE_PERSON_COMMENT:
			ToastUtil.showLong(this, "评论成功");
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the rated user's portrait opens OtherCommentActivity with the task id and the
		// same User object.
		case R.id.rl_portrait:
			Bundle bundle = new Bundle();
			bundle.putString("taskId", mTask.id);
			bundle.putSerializable("user", mUsers);
			openActivity(OtherCommentActivity.class, bundle);
			break;

		case R.id.btn_log_out:
			String content = et_content.getText().toString();
			// Checks run in order: rating, then empty text, then length. Each stops at the first
			// failure with a toast, so nothing is sent. Length counts UTF-16 chars, so 9
			// characters are rejected and 10 pass.
			if (mStarCount == 0) {
				ToastUtil.showLong(this, "请评分");
				return;
			}
			if (TextUtils.isEmpty(content)) {
				ToastUtil.showLong(this, "请填写评论内容");
				return;
			}
			if (content.length()<10) {
				ToastUtil.showLong(this, "内容至少10个字");
				return;
			}
			// userkey is the user being rated and createUserKey the logged-in author. score goes
			// as a decimal string, so a rating of 4 becomes "4". The reply arrives in done under
			// ISSUE_PERSON_COMMENT.
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("taskId", mTask.id);
			params.put("userkey", mUsers.userkey);
			params.put("createUserKey", myApp.getLoginUser().userkey);
			params.put("content", content);
			params.put("score", mStarCount + "");
			httpRequest.postMap("https://server.campus.example/app/task/addUserEvaluate.json",
					this, params, ConstantKeys.ISSUE_PERSON_COMMENT, true);
			break;
		case R.id.iv_star1:
			// Tapping star n sets the rating to n, but tapping the star equal to the current
			// rating lowers it by one. With 3 stars, tapping star 3 gives 2 and tapping star 5
			// gives 5. Tapping star 1 at a rating of 1 clears it to 0.
			if (mStarCount == 1) {
				mStarCount = 0;
			}else {
				mStarCount = 1;
			}
			setAllStarGray(mStarCount);
			break;
		case R.id.iv_star2:
			if (mStarCount == 2) {
				mStarCount = 1;
			}else {
				mStarCount = 2;
			}
			setAllStarGray(mStarCount);
			break;
		case R.id.iv_star3:
			if (mStarCount == 3) {
				mStarCount = 2;
			}else {
				mStarCount = 3;
			}
			setAllStarGray(mStarCount);
			break;
		case R.id.iv_star4:
			if (mStarCount == 4) {
				mStarCount = 3;
			}else {
				mStarCount = 4;
			}
			setAllStarGray(mStarCount);
			break;
		case R.id.iv_star5:
			if (mStarCount == 5) {
				mStarCount = 4;
			}else {
				mStarCount = 5;
			}
			setAllStarGray(mStarCount);
			break;

		default:
			break;
		}
	}
	/**
	 * Colours the first mStarCount children of ll_stars solid and the rest empty, so the stars
	 * must be the layout's children in left-to-right order. The parameter hides the field of the
	 * same name. A rating of 2 makes children 0 and 1 solid and 2 to 4 empty, and 0 makes all of
	 * them empty.
	 */
	private void setAllStarGray(int mStarCount){
		for (int i = 0; i < ll_stars.getChildCount(); i++) {
			if (i < mStarCount) {
				ll_stars.getChildAt(i).setBackgroundResource(
						R.drawable.star_sliod);
			} else {
				ll_stars.getChildAt(i).setBackgroundResource(
						R.drawable.star_empty);
			}
		}
	}
}
