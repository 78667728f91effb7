/*
 * Builds the signed-in user's personal page: a profile header, badge counts for three task groups
 * and three order groups, and entry points to the other account screens. getContentView binds the
 * views, routes every click to onClick and calls request(); onStart calls request() again and also
 * asks for the task counts. Each reply comes back through done() with the request code it was sent
 * with, and that code picks which badge or header field to update. personMessage is stored by
 * done() and later read by onClick. onActivityResult reloads the profile or hides the host's top
 * bar, depending on which launch returned.
 */
package com.bm.xiaoyuan.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.activity.AddressManagerActivity;
import com.bm.xiaoyuan.activity.AlterPasswordActivity;
import com.bm.xiaoyuan.activity.MineCollectActivity;
import com.bm.xiaoyuan.activity.MineCommentActivity;
import com.bm.xiaoyuan.activity.MineMessageActivity;
import com.bm.xiaoyuan.activity.MineOrderActivity;
import com.bm.xiaoyuan.activity.MyAcceptTaskActivity;
import com.bm.xiaoyuan.activity.MyTaskActivity;
import com.bm.xiaoyuan.activity.PersonInfoActivity;
import com.bm.xiaoyuan.activity.RewardStoreActivity;
import com.bm.xiaoyuan.activity.SettingActivity;
import com.bm.xiaoyuan.app.ConstantKeys;
import com.bm.xiaoyuan.base.BaseFragment;
import com.bm.xiaoyuan.bean.MyOrder;
import com.bm.xiaoyuan.bean.MyTask;
import com.bm.xiaoyuan.bean.PersonMessage;
import com.bm.xiaoyuan.util.SharePreferenceUtil;
import com.bm.xiaoyuan.widget.RoundImageView;
import com.bm.xiaoyuan.widget.dialog.DialogManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One listener handles every clickable view in the layout and also the call dialog's button,
 * switching on the view id.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener{

	private ImageView blur_background;
	private ImageView iv_message_mark;
	
    private RoundImageView iv_portrait;
    private TextView tv_name;
    private TextView tv_nickname;
    private RelativeLayout my_task_first_layout;
    private RelativeLayout my_task_second_layout;
    private RelativeLayout my_task_third_layout;
    private TextView my_task_first;
    private TextView my_task_second;
    private TextView my_task_third;
    private RelativeLayout my_order_first_layout;
    private RelativeLayout my_order_second_layout;
    private RelativeLayout my_order_third_layout;
    private TextView my_order_first;
    private TextView my_order_second;
    private TextView my_order_third;
    private TextView tv_phone;
   
    /**
     * Stays null until the profile reply arrives, and onClick checks it before opening the
     * comments screen.
     */
    private PersonMessage personMessage;
	private MyTask myTask;
	private MyOrder myOrder;
	private RelativeLayout task_first;
	private RelativeLayout task_second;
	private RelativeLayout task_third;
	private RelativeLayout order_first;
	private RelativeLayout order_second;
	private RelativeLayout order_third;
	
	/**
	 * Hides the host activity's rl_top bar while this page is shown, after the base title setup
	 * has run.
	 */
	@Override
	public void setTitleData() {
		initTitleData();
		mActivity.findRelativeLayoutById(R.id.rl_top).
									setVisibility(View.GONE);
	}
	
	/**
	 * Looks up every view once and keeps the ones done() updates in fields, so replies can write
	 * to them later.
	 */
	@Override
	public View getContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View frameView=inflater.inflate(R.layout.fragment_mine, container,false);
		
		RelativeLayout rl_person_info=(RelativeLayout) frameView.findViewById(R.id.rl_person_info);
		RelativeLayout rl_mine_task=(RelativeLayout) frameView.findViewById(R.id.rl_mine_task);
		
		ImageView iv_message=(ImageView) frameView.findViewById(R.id.iv_message);
		ImageView iv_setting=(ImageView) frameView.findViewById(R.id.iv_setting);
		
		iv_message_mark=(ImageView) frameView.findViewById(R.id.iv_message_mark);
		
		LinearLayout ll_phone=(LinearLayout) frameView.findViewById(R.id.ll_phone);
		LinearLayout ll_comment=(LinearLayout) frameView.findViewById(R.id.ll_comments);
		LinearLayout ll_reward_store=(LinearLayout) frameView.findViewById(R.id.ll_reward_store);
		LinearLayout ll_collect=(LinearLayout) frameView.findViewById(R.id.ll_collect);
		LinearLayout ll_address=(LinearLayout) frameView.findViewById(R.id.ll_address);
		tv_phone=(TextView) frameView.findViewById(R.id.tv_phone);
		blur_background=(ImageView) frameView.findViewById(R.id.blur_background);
		LinearLayout ll_alter_password=(LinearLayout) frameView.findViewById(R.id.ll_alter_password);
		LinearLayout ll_accepttask = (LinearLayout)frameView.findViewById(R.id.ll_accepttask);
		RelativeLayout rl_mineorder=(RelativeLayout) frameView.findViewById(R.id.rl_mineorder);

		iv_portrait=(RoundImageView) frameView.findViewById(R.id.iv_portrait);
		tv_name=(TextView) frameView.findViewById(R.id.tv_name);
		tv_nickname=(TextView) frameView.findViewById(R.id.tv_nickname);
		
		my_task_first_layout=(RelativeLayout) frameView.findViewById(R.id.my_task_first_layout);
		my_task_second_layout=(RelativeLayout) frameView.findViewById(R.id.my_task_second_layout);
		my_task_third_layout=(RelativeLayout) frameView.findViewById(R.id.my_task_third_layout);
		my_task_first=(TextView) frameView.findViewById(R.id.my_task_first);
		my_task_second=(TextView) frameView.findViewById(R.id.my_task_second);
		my_task_third=(TextView) frameView.findViewById(R.id.my_task_third);
		my_order_first_layout=(RelativeLayout) frameView.findViewById(R.id.my_order_first_layout);
		my_order_second_layout=(RelativeLayout) frameView.findViewById(R.id.my_order_second_layout);
		my_order_third_layout=(RelativeLayout) frameView.findViewById(R.id.my_order_third_layout);		
		my_order_first=(TextView) frameView.findViewById(R.id.my_order_first);
		my_order_second=(TextView) frameView.findViewById(R.id.my_order_second);
		my_order_third=(TextView) frameView.findViewById(R.id.my_order_third);
		
		task_first=(RelativeLayout) frameView.findViewById(R.id.task_first);
		task_second=(RelativeLayout) frameView.findViewById(R.id.task_second);
		task_third=(RelativeLayout) frameView.findViewById(R.id.task_third);
		order_first=(RelativeLayout) frameView.findViewById(R.id.order_first);
		order_second=(RelativeLayout) frameView.findViewById(R.id.order_second);
		order_third=(RelativeLayout) frameView.findViewById(R.id.order_third);
		
		task_first.setOnClickListener(this);
		task_second.setOnClickListener(this);
		task_third.setOnClickListener(this);
		order_first.setOnClickListener(this);
		order_second.setOnClickListener(this);
		order_third.setOnClickListener(this);		
		
		iv_message.setOnClickListener(this);
		iv_setting.setOnClickListener(this);
		ll_comment.setOnClickListener(this);
		ll_reward_store.setOnClickListener(this);
		ll_collect.setOnClickListener(this);
		ll_address.setOnClickListener(this);
		ll_alter_password.setOnClickListener(this);
		rl_mine_task.setOnClickListener(this);
		rl_mineorder.setOnClickListener(this);
		ll_accepttask.setOnClickListener(this);
		iv_portrait.setOnClickListener(this);
		ll_phone.setOnClickListener(this);
			
		// Starts loading the profile and order badges as soon as the view exists; onStart calls
		// this again, so the data reloads each time the fragment starts.
		request();
		return frameView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// The task-count request is sent only here, not in request(), so task badges refresh on
		// start but not when request() runs alone.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("userkey", myApp.getLoginUser().userkey);
		httpRequest.postMap("https://server.campus.example/campus/task/getMyTaskCount.json", this, params, ConstantKeys.OBTAIN_MYTASK_COUNT, true);
		request();
	}
	
	/**
	 * Sends the profile request and three order-list requests; each reply is told apart only by
	 * its ConstantKeys request code in done().
	 */
	public void request(){
		Map<String,String> params= new LinkedHashMap<String,String>();
		// The profile endpoint takes "userkey", while the order endpoint below takes "userKey";
		// each spelling goes with its own endpoint.
		params.put("userkey", myApp.getLoginUser().userkey);
		httpRequest.postMap("https://server.campus.example/campus/user/getUserInfo.json", this, params, ConstantKeys.person_message, false);
		
		// The three order requests differ only in flag ("0", "1", "2") and request code; the same
		// flag values appear as the tag extras sent to MineOrderActivity.
		Map<String,String> params1= new LinkedHashMap<String,String>();
		params1.put("userKey", myApp.getLoginUser().userkey);
		params1.put("flag", "0");
		params1.put("pageno", "1");
		// The badge later shows orderList.length(), so it counts the orders on this first page
		// (pageno 1, psize 6), not necessarily all of them.
		params1.put("psize", "6");
		httpRequest.postMap("https://campus.example/javamall//shop/order/appOrder!orderList.do", this, params1, ConstantKeys.my_order_first,false);
		
		Map<String,String> params2= new LinkedHashMap<String,String>();
		params2.put("userKey", myApp.getLoginUser().userkey);
		params2.put("flag", "1");
		params2.put("pageno", "1");
		params2.put("psize", "6");
		httpRequest.postMap("https://campus.example/javamall//shop/order/appOrder!orderList.do", this, params2, ConstantKeys.my_order_second,false);
		
		Map<String,String> params3= new LinkedHashMap<String,String>();
		params3.put("userKey", myApp.getLoginUser().userkey);
		params3.put("flag", "2");
		params3.put("pageno", "1");
		params3.put("psize", "6");
		httpRequest.postMap("https://campus.example/javamall//shop/order/appOrder!orderList.do", this, params3, ConstantKeys.my_order_third,false);
	}
	
	@Override
	protected void initData(Bundle savedInstanceState) {
	}
	
	/**
	 * Receives every reply sent with this fragment as the callback; requestCode says which request
	 * it answers, and unknown codes are ignored.
	 */
	@Override
	public void done(String message, int requestCode, String responseText) {
		switch (requestCode) {
		case ConstantKeys.person_message://获取个人信息
			// Parsed with the base class's gson and kept so onClick can pass the logo and nickname
			// on to the comments screen.
			personMessage=gson.fromJson(responseText, PersonMessage.class);
			
			ImageLoader.getInstance().displayImage(personMessage.getLogo(), 
							iv_portrait, myApp.options);
			tv_name.setText(personMessage.getNickName());
			// Concatenating with "" turns whatever value is stored under "username" into text, so
			// this line shows the stored username, not the nickname from the server.
			tv_nickname.setText(""+SharePreferenceUtil.get(getActivity(), "username"));
			
			break;
		case ConstantKeys.OBTAIN_MYTASK_COUNT:
			try {
				// getString throws JSONException when any of the four keys is missing; the catch
				// below then skips the rest of the badge updates.
				JSONObject object = new JSONObject(responseText);
				String electionCount = object.getString("electionCount");
				String underwayCount = object.getString("underwayCount");
				String completeCount = object.getString("completeCount");
				String notifiCount = object.getString("notifiCount");
				
				// Each count arrives as a numeric string, for example "3" shows a badge reading 3
				// and "0" hides it; a non-numeric string makes parseInt throw
				// NumberFormatException, which this JSONException catch does not handle.
				if (Integer.parseInt(electionCount)>0) {
					my_task_first.setText(electionCount);
					my_task_first_layout.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE keeps the badge's space in the layout, so the row does not shift
					// when a count drops to zero.
					my_task_first_layout.setVisibility(View.INVISIBLE);
				}
				if(Integer.parseInt(underwayCount)>0){
					my_task_second.setText(underwayCount);
					my_task_second_layout.setVisibility(View.VISIBLE);
				}else{
					my_task_second_layout.setVisibility(View.INVISIBLE);
				}
				if(Integer.parseInt(completeCount)>0){
					my_task_third.setText(completeCount);
					my_task_third_layout.setVisibility(View.VISIBLE);
				}else{
					my_task_third_layout.setVisibility(View.INVISIBLE);
				}
				// notifiCount only toggles the dot on the message icon; no number is shown for it.
				if(Integer.parseInt(notifiCount)>0){
					iv_message_mark.setVisibility(View.VISIBLE);
				} else {
					iv_message_mark.setVisibility(View.INVISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case ConstantKeys.my_order_first:
			try {
				// A reply without an "orderList" array throws JSONException, and the badge is then
				// left as it was.
				JSONArray orderList = new JSONObject(responseText)
						.getJSONArray("orderList");
				if (orderList.length() > 0) {
					my_order_first_layout.setVisibility(View.VISIBLE);
					// For example, a page of 4 orders shows "4", and an empty list hides the
					// badge.
					my_order_first.setText(""+orderList.length());
				} else {
					my_order_first_layout.setVisibility(View.INVISIBLE);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			break;
		case ConstantKeys.my_order_second:
				try {
					JSONArray orderList = new JSONObject(responseText)
							.getJSONArray("orderList");
					if (orderList.length() > 0) {
						my_order_second_layout.setVisibility(View.VISIBLE);
						my_order_second.setText(""+orderList.length());
					} else {
						my_order_second_layout.setVisibility(View.INVISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			break;
		case ConstantKeys.my_order_third:
			try {
				JSONArray orderList = new JSONObject(responseText)
						.getJSONArray("orderList");
				if (orderList.length() > 0) {
					my_order_third_layout.setVisibility(View.VISIBLE);
					my_order_third.setText(""+orderList.length());
				} else {
					my_order_third_layout.setVisibility(View.INVISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		break;
		
		default:
			
			break;
		}

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Does nothing until the profile has loaded, because the extras are read from
		// personMessage.
		case R.id.ll_comments://评论分享
			if (personMessage!=null) {
				Bundle bundle2=new Bundle();
				bundle2.putString("logo", personMessage.getLogo());
				bundle2.putString("name", personMessage.getNickName());
				Intent intent2=new Intent(mActivity,MineCommentActivity.class);
				intent2.putExtras(bundle2);
				startActivityForResult(intent2, 1929);
			}
			break;
		// btn_phone is not bound in getContentView; this fragment is passed to
		// DialogManager.callPhone as the listener, which is how that click reaches here. The
		// dialog is closed before dialing.
		case R.id.btn_phone:
			DialogManager.getInstance().disMissDialog();
			// ACTION_CALL dials the number in tv_phone straight away and needs the CALL_PHONE
			// permission.
			Intent intent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + tv_phone.getText()));
			startActivity(intent);
			
			break;
		case R.id.iv_portrait://修改个人信息
			Intent intent1=new Intent(getActivity(), PersonInfoActivity.class);
			 // Uses request code 0, unlike the other screens, so onActivityResult can reload the
			 // profile when this screen returns.
			 startActivityForResult(intent1, 0);
			
			break;
			
			
		case R.id.iv_message://我的消息
			startActivityForResult(new Intent(mActivity, MineMessageActivity.class), 1929);
			break;
		case R.id.iv_setting://设置
			
			startActivityForResult(new Intent(mActivity, SettingActivity.class), 1929);
			break;
		// The whole-section row and task_first both open MyTaskActivity with tag "0"; task_second
		// and task_third send "1" and "2".
		case R.id.rl_mine_task://全部雇任务
			Bundle bundle5=new Bundle();
			bundle5.putString("tag", "0");
			Intent intent8=new Intent(mActivity,MyTaskActivity.class);
			intent8.putExtras(bundle5);
			startActivityForResult(intent8, 1929);
			break;
		case R.id.task_first:
			Bundle bundle6=new Bundle();
			bundle6.putString("tag", "0");
			Intent intent9=new Intent(mActivity,MyTaskActivity.class);
			intent9.putExtras(bundle6);
			startActivityForResult(intent9, 1929);
			
			break;
		case R.id.task_second:
			Bundle bundle7=new Bundle();
			bundle7.putString("tag", "1");
			Intent intent10=new Intent(mActivity,MyTaskActivity.class);
			intent10.putExtras(bundle7);
			startActivityForResult(intent10, 1929);
			
			break;
		case R.id.task_third:
			Bundle bundle8=new Bundle();
			bundle8.putString("tag", "2");
			Intent intent11=new Intent(mActivity,MyTaskActivity.class);
			intent11.putExtras(bundle8);
			startActivityForResult(intent11, 1929);
			
			break;
		// Same pattern as tasks: the section row and order_first send tag "0", and order_second
		// and order_third send "1" and "2".
		case R.id.rl_mineorder://我的订单
			Bundle bundle0=new Bundle();
			bundle0.putString("tag", "0");
			Intent intent4=new Intent(mActivity,MineOrderActivity.class);
			intent4.putExtras(bundle0);
			startActivityForResult(intent4, 1929);
			break;
		case R.id.order_first:
			Bundle bundle1=new Bundle();
			bundle1.putString("tag", "0");
			Intent intent5=new Intent(mActivity,MineOrderActivity.class);
			intent5.putExtras(bundle1);
			startActivityForResult(intent5, 1929);
			break;
		case R.id.order_second:
			Bundle bundle3=new Bundle();
			bundle3.putString("tag", "1");
			Intent intent6=new Intent(mActivity,MineOrderActivity.class);
			intent6.putExtras(bundle3);
			startActivityForResult(intent6, 1929);
			break;
		case R.id.order_third:
			Bundle bundle4=new Bundle();
			bundle4.putString("tag", "2");
			Intent intent7=new Intent(mActivity,MineOrderActivity.class);
			intent7.putExtras(bundle4);
			startActivityForResult(intent7, 1929);
			break;
		case R.id.ll_accepttask:
			Intent intent12=new Intent(mActivity,MyAcceptTaskActivity.class);
			startActivityForResult(intent12, 1929);
			
			
			break;
		case R.id.ll_reward_store://奖励商店
			startActivityForResult(new Intent(mActivity, RewardStoreActivity.class), 1929);
			break;
		case R.id.ll_collect://我的收藏
			startActivityForResult(new Intent(mActivity, MineCollectActivity.class), 1929);
			break;
		case R.id.ll_address://地址管理
			Bundle bundle9=new Bundle();
			// The isFromMine extra tells AddressManagerActivity that this page opened it.
			bundle9.putBoolean("isFromMine", true);
			Intent intent3=new Intent(mActivity,AddressManagerActivity.class);
			intent3.putExtras(bundle9);
			startActivityForResult(intent3, 1929);
			break;
		case R.id.ll_alter_password://修改密码
			startActivityForResult(new Intent(mActivity, AlterPasswordActivity.class), 1929);
			break;
		// Opens the call dialog with the number currently in tv_phone; dialing happens only when
		// the dialog's btn_phone click arrives above.
		case R.id.ll_phone:
			DialogManager.getInstance().callPhone(getActivity(),
					MineFragment.this,tv_phone.getText().toString());
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs when a screen started with startActivityForResult returns to this fragment.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_CANCELED return from the profile editor reloads the data, and request()
		// reloads the profile and order badges but not the task counts.
		if (requestCode == 0&& resultCode == Activity.RESULT_CANCELED) {
			request();
		}else if (requestCode == 1929) {
			mActivity.findRelativeLayoutById(R.id.rl_top).
											setVisibility(View.GONE);
		}
	}
	
}
