/*
 * Hosts a bottom bar of five image tabs and swaps the matching fragment into fl_content. Every tab
 * fragment except Mine is created once and then hidden or shown in later transactions; reopening
 * such a tab calls setTitleData() instead of creating it again. currentFragment records which
 * fragment the next switch must hide. Two receivers, registered in onCreate and unregistered in
 * onDestroy, let other screens switch tabs by calling onClick with a tab view: go_shoppingcar
 * selects the mall tab and go_homepage selects home.
 */
package com.bm.xiaoyuan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.base.BaseFragment;
import com.bm.xiaoyuan.base.BaseFragmentActivity;
import com.bm.xiaoyuan.fragment.HomePageFragment;
import com.bm.xiaoyuan.fragment.HotTaskFragment;
import com.bm.xiaoyuan.fragment.IssueTaskFragment;
import com.bm.xiaoyuan.fragment.MineFragment;
import com.bm.xiaoyuan.fragment.ShoppingMallFragment;

public class HomeActivity extends BaseFragmentActivity implements
		OnClickListener {
	/**
	 * Null until the first tab click, so the first switch hides nothing.
	 */
	private BaseFragment currentFragment;
	private HomePageFragment homePageFragment;
	private HotTaskFragment hotTaskFragment;
	private IssueTaskFragment issueTaskFragment;
	private ShoppingMallFragment shoppingMallFragment;
	private MineFragment mineFragment;
	private GoShoppingMallReceiver mall_receiver;// 从购物车跳入商城
	private GoHomePageReceiver home_receiver;// 跳入首页

	private ImageView iv_home_page, iv_hot_task,iv_shopping_mall,
			iv_issue_task, iv_mine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mall_receiver = new GoShoppingMallReceiver();
		home_receiver = new GoHomePageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("go_shoppingcar");
		registerReceiver(mall_receiver, filter);
		IntentFilter homeFilter = new IntentFilter();
		homeFilter.addAction("go_homepage");
		registerReceiver(home_receiver, homeFilter);
		initViews();
	}

	private void initViews() {
		contentView(R.layout.activity_home);
		iv_home_page = (ImageView) findViewById(R.id.iv_home_page);
		iv_hot_task = (ImageView) findViewById(R.id.iv_hot_task);
		iv_issue_task = (ImageView) findViewById(R.id.iv_issue_task);
		iv_shopping_mall = (ImageView) findViewById(R.id.iv_shopping_mall);
		iv_mine = (ImageView) findViewById(R.id.iv_mine);
		
		iv_home_page.setOnClickListener(this);
		iv_hot_task.setOnClickListener(this);
		iv_issue_task.setOnClickListener(this);
		iv_shopping_mall.setOnClickListener(this);
		iv_mine.setOnClickListener(this);
		//首次进入HomeActivity, 默认点击了首页
		iv_home_page.setImageResource(R.drawable.home_select);
		// Startup selects the home tab through the normal click path, which creates
		// HomePageFragment and sets currentFragment.
		onClick(iv_home_page);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_home_page://首页
				// All icons are reset to unselected before the chosen one is highlighted, so only
				// one tab shows as selected.
				updateTabBackground();
				iv_home_page.setImageResource(R.drawable.home_select);
				if (null == homePageFragment) {// 只创建一个
					homePageFragment = new HomePageFragment();
				}else{
					homePageFragment.setTitleData();
				}
				changeFragment(currentFragment,
						homePageFragment, false, false, R.id.fl_content);
	
				currentFragment = homePageFragment;
			break;
		case R.id.iv_hot_task://热门任务
			updateTabBackground();
			iv_hot_task.setImageResource(R.drawable.task_select);
			if (null == hotTaskFragment) {// 只创建一个
				hotTaskFragment = new HotTaskFragment();
			}else{
				hotTaskFragment.setTitleData();
			}
			
			changeFragment(currentFragment,
					hotTaskFragment, false, false, R.id.fl_content);
			currentFragment = hotTaskFragment;
			break;
			// updateTabBackground leaves iv_issue_task untouched and no selected image is set
			// here, so while this tab is open none of the other four icons is highlighted.
			case R.id.iv_issue_task://发任务
			updateTabBackground();
			if (null == issueTaskFragment) {// 只创建一个
				issueTaskFragment = new IssueTaskFragment();
			}else{
				issueTaskFragment.setTitleData();
			}
			
			changeFragment(currentFragment,
					issueTaskFragment, false, false, R.id.fl_content);
			currentFragment = issueTaskFragment;
			break;
		case R.id.iv_shopping_mall://商城
			updateTabBackground();
			iv_shopping_mall.setImageResource(R.drawable.mall_select);
			if (null == shoppingMallFragment) {// 只创建一个
				shoppingMallFragment = new ShoppingMallFragment();
			}else{
				shoppingMallFragment.setTitleData();
			}
			
			changeFragment(currentFragment,
					shoppingMallFragment, false, false, R.id.fl_content);
			currentFragment = shoppingMallFragment;
			break;
		case R.id.iv_mine://个人中心
			updateTabBackground();
			iv_mine.setImageResource(R.drawable.mine_select);
			// Unlike the other tabs, a new MineFragment is built on every click, so it is added
			// fresh rather than shown again with setTitleData.
			mineFragment = new MineFragment();
			changeFragment(currentFragment,
					mineFragment, false, false, R.id.fl_content);
			currentFragment = mineFragment;
			break;
		default:
			break;
		}
	}

	private void updateTabBackground() {
		iv_home_page.setImageResource(R.drawable.home_unselect);
		iv_hot_task.setImageResource(R.drawable.task_unselect);
		iv_shopping_mall.setImageResource(R.drawable.mall_unselect);
		iv_mine.setImageResource(R.drawable.mine_unselect);
	}
	
	/*********************************************************************************************
	*
	*                                 	Fragment管理
	*
	**********************************************************************************************/

	public void changeFragment(Fragment fragment, int id) {
		changeFragment(fragment, false, id);
	}

	/**
	 * Replaces the container's content; when the change is not put on the back stack, the whole
	 * back stack is popped first.
	 */
	private void changeFragment(Fragment f, boolean addToStack, int id) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(id, f);
		if (addToStack) {
			ft.addToBackStack(null);
		} else {
			clearAllBackFragment();
		}
		ft.commitAllowingStateLoss();
	}
	
	public void changeFragment(Fragment leaveFragment, Fragment goFragment,
			boolean isAddToStack, boolean isRefresh, int id) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// isRefresh replaces whatever the container holds; otherwise hide and show keep fragments
		// alive with their state. Every tab click passes false.
		if (isRefresh) {
			ft.replace(id, goFragment);// 先删除再添加
		} else {
			if (leaveFragment != null) {
				ft.hide(leaveFragment);  // 先隐藏
			}
			// isAdded decides between add and show, so a fragment is never added to the container
			// twice.
			if (!goFragment.isAdded()) {// 先判断是否被add
				ft.add(id, goFragment);// 一个容器里面多个Fragment，隐藏
			} else {
				ft.show(goFragment);
			}
		}
		if (isAddToStack) {
			ft.addToBackStack(null);
		}
		// commitAllowingStateLoss lets a switch run even after state is saved, for example when a
		// broadcast arrives while paused, at the cost of the change being lost if state is
		// restored.
		ft.commitAllowingStateLoss();
	}

	public void backFragment() {
		FragmentManager fm = getSupportFragmentManager();
		fm.popBackStack();
	}

	/**
	 * 清除后台所有fragment
	 */
	private void clearAllBackFragment() {
		FragmentManager fm = getSupportFragmentManager();
		// A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry.
		fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null checks and the later nulling ensure each receiver is unregistered at most once.
		if (mall_receiver != null) {
			unregisterReceiver(mall_receiver);
			mall_receiver = null;
		}
		if (home_receiver != null) {
			unregisterReceiver(home_receiver);
			home_receiver = null;
		}
	}
	
	
	/* **********************************************************************************************
	 * 
	 * 									用来接收消息广播 
	 * 
	 *********************************************************************************************** */
	

	class GoShoppingMallReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Sent by the search screen's cancel action when it was opened from the mall.
			if ("go_shoppingcar".equals(action)) {
					HomeActivity.this.onClick(iv_shopping_mall);
			}

		}
	}
	
	class GoHomePageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Sent by IssueSuccessActivity when its left title action is used.
			if ("go_homepage".equals(action)) {
					HomeActivity.this.onClick(iv_home_page);
			}

		}
	}

}
