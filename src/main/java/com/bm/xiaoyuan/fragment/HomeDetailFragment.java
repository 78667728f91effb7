/*
 * Shows one type of task list for the home page, with a banner ViewPager and dot indicators as the
 * list header and a thin spacer as the footer. getContentView builds the views and reads the
 * arguments, so it must run before onStart. onStart starts a 5-second Timer and requests page 1,
 * and done() turns the JSON reply into tasks and banners. The first three banners feed the pager,
 * and the rest appear as inline ads every fourth row. onRefresh and onLoadMore reuse obtainData
 * with different request codes so done() can tell a replacement from an append, and onStop cancels
 * the timer.
 */
package com.bm.xiaoyuan.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.activity.SchoolAddressActivity;
import com.bm.xiaoyuan.activity.TaskDetailActivity;
import com.bm.xiaoyuan.activity.VideoTaskDetailActivity;
import com.bm.xiaoyuan.app.ConstantKeys;
import com.bm.xiaoyuan.adapter.PollPicAdapter;
import com.bm.xiaoyuan.base.BaseCommonAdapter;
import com.bm.xiaoyuan.base.BaseFragment;
import com.bm.xiaoyuan.base.ViewHolder;
import com.bm.xiaoyuan.bean.Banner;
import com.bm.xiaoyuan.bean.Task;
import com.bm.xiaoyuan.util.DensityUtils;
import com.bm.xiaoyuan.util.ScreenUtils;
import com.bm.xiaoyuan.widget.XListView;
import com.bm.xiaoyuan.widget.dialog.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeDetailFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        ViewPager.OnPageChangeListener, XListView.OnListViewScrollListener, XListView.IXListViewListener,
        View.OnClickListener, MyListView.OnListViewScrollListener {

    private XListView lv_listView;
    private ViewPager vp_viewPager;
    private LinearLayout ll_dots;


    private HomeAdapter mAdapter;
    /**
     * Index of the highlighted dot, always the pager position taken modulo the banner count.
     */
    private int currentPager = 0;
    private LinearLayout.LayoutParams mParams;


    private LinearLayout mView;
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * Accumulated scroll distance, kept within [-mViewHeight, 0] and applied as the top margin of
     * mView.
     */
    private float mTotalDistance;
    /**
     * Height of the top view, measured after its first layout; while it is 0, scrolling clamps the
     * margin to 0.
     */
    private int mViewHeight;
    private String type;
    private String taskTypeId;
    private String taskName;

    /**
     * Recreated in onStart, because a Java Timer that has been cancelled cannot schedule again,
     * and neither can a TimerTask that was already scheduled.
     */
    private Timer timer;
    private ViewPagerTimerTask task;
    private List<Banner> mBannderList;
    /**
     * Banners after the first three, shown inside the list rather than in the pager.
     */
    private List<Banner> extraBannerList;
    /**
     * The same list instance backs the adapter, so clearing or appending here and then calling
     * notifyDataSetChanged updates the rows.
     */
    private List<Task> tasks;

    /**
     * Set after the first successful page-1 reply, so later refreshes do not append the banners
     * again.
     */
    private boolean isOnce;
    /**
     * Page number sent as pageno: reset to 1 on start and refresh, increased on load-more.
     */
    private int currentPage = 1;



    @Override
    public void setTitleData() {

    }

    @Override
    public View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_detail, container, false);
        // The pager layout is inflated on its own and added as a list header, so the banner
        // scrolls away with the list.
        View viewpager = View.inflate(mActivity, R.layout.layout_viewpager, null);
        ll_dots = (LinearLayout) viewpager.findViewById(R.id.ll_dots);
        vp_viewPager = (ViewPager) viewpager.findViewById(R.id.vp_viewPager);
        lv_listView = (XListView) view.findViewById(R.id.lv_listView);
        lv_listView.setPullRefreshEnable(true);
        lv_listView.setXListViewListener(this);
        lv_listView.setRefreshTime(getTime());
        lv_listView.addHeaderView(viewpager);
        lv_listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        lv_listView.setListener(this);
        mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mParams.leftMargin = DensityUtils.dp2px(10);
        mBannderList = new ArrayList<Banner>();
        tasks = new ArrayList<Task>();
        // 脚布局
        View footerView = new View(getActivity());
        // Six-dp spacer footer, added as not selectable so clicks on it are ignored.
        ViewGroup.LayoutParams params = new AbsListView.LayoutParams(ScreenUtils.getScreenWidth(), DensityUtils.dp2px(6));
        footerView.setLayoutParams(params);
        lv_listView.addFooterView(footerView, null, false);
        vp_viewPager.setOnPageChangeListener(this);
        lv_listView.setOnItemClickListener(this);
        timer = new Timer();
        task = new ViewPagerTimerTask();
        // Arguments must be present; these three values are only forwarded as request parameters.
        type = getArguments().getString("type");
        taskTypeId = getArguments().getString("taskTypeId");
        taskName = getArguments().getString("taskName");
        extraBannerList = new ArrayList<Banner>();
        return view;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * Renders one task row, reading the task from tasks by position rather than from the item
     * argument; both agree because the adapter is built on tasks.
     */
    class HomeAdapter extends BaseCommonAdapter {


        public HomeAdapter(Context context, List mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);

        }

        @Override
        public void convert(ViewHolder helper, Object item, int position) {
            ImageView iv_ad = helper.getView(R.id.iv_ad);
            Task task = tasks.get(position);
            ImageView iv_pic = helper.getView(R.id.iv_pic);
            TextView tv_title = helper.getView(R.id.tv_title);
            TextView tv_time = helper.getView(R.id.tv_time);
            TextView tv_content = helper.getView(R.id.tv_content);
            TextView tv_price = helper.getView(R.id.tv_price);
            LinearLayout ll_tags = helper.getView(R.id.ll_tags);
            ImageLoader.getInstance().displayImage(task.logo, iv_pic, myApp.options);
            // Long names are cut to 9 characters plus "...", so a 12-character name shows its
            // first 9.
            if (task.taskName.length() > 9) {
                tv_title.setText(task.taskName.substring(0, 9) + "...");
            } else {
                tv_title.setText(task.taskName);
            }
            tv_time.setText(task.startDate);
            tv_price.setText(task.money);
            // Content longer than 30 characters is cut the same way.
            if (task.content.length() > 30) {
                tv_content.setText(task.content.substring(0, 30) + "...");
            } else {
                tv_content.setText(task.content);
            }
            // Rows are recycled, so without clearing, the previous task's tags would stay and pile
            // up.
            ll_tags.removeAllViews();
            for (int i = 0; i < task.tags.size(); i++) {
                ImageView iv = new ImageView(mActivity);
                iv.setLayoutParams(mParams);
                // Tag codes 1–4, 10 and 11 choose a drawable; any other code still adds an empty
                // ImageView with the same margin.
                switch (task.tags.get(i)) {
                    case 1:
                        iv.setImageResource(R.drawable.rec);
                        break;
                    case 2:
                        iv.setImageResource(R.drawable.homepage_new);
                        break;
                    case 3:
                        iv.setImageResource(R.drawable.homepage_hot);
                        break;
                    case 4:
                        iv.setImageResource(R.drawable.hao);
                        break;
                    case 10:
                        iv.setImageResource(R.drawable.jinxingzhong);
                        break;
                    case 11:
                        iv.setImageResource(R.drawable.yijieshu);
                        break;
                }
                ll_tags.addView(iv);
            }

            // Every fourth row after row 0 can carry an ad: row 4 shows extra banner 0, row 8
            // shows extra banner 1, and row 12 with only two extra banners hides the slot.
            if (position % 4 == 0 && position != 0) {
                int i = position / 4;
                if (i - 1 < extraBannerList.size()) {
                    iv_ad.setVisibility(View.VISIBLE);
                    Banner banner = extraBannerList.get(i - 1);
                    ImageLoader.getInstance().displayImage(banner.imgUrl, iv_ad, myApp.options);
                } else {
                    iv_ad.setVisibility(View.GONE);
                }

            } else {
                // Hidden explicitly, since a recycled row may have shown an ad before.
                iv_ad.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds one dot per pager banner with the current one solid; it runs after the first data
     * load and on every page change.
     */
    private void addDots() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = DensityUtils.dp2px(5);
        // Clearing first keeps repeated calls from duplicating dots.
        ll_dots.removeAllViews();
        for (int i = 0; i < mBannderList.size(); i++) {
            ImageView iv = new ImageView(mActivity);
            if (i == currentPager) {
                iv.setImageResource(R.drawable.dot_sliod);
            } else {
                iv.setImageResource(R.drawable.dot_empty);
            }
            iv.setLayoutParams(params);
            ll_dots.addView(iv);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fresh Timer and task each time, because onStop cancels and drops the old ones; the
        // first advance comes after 5 s, then one every 5 s.
        timer = new Timer();
        task = new ViewPagerTimerTask();
        timer.schedule(task, 5 * 1000, 5 * 1000);
        // Every return to the fragment reloads from page 1 under the replace-style request code.
        currentPage = 1;
        obtainData(ConstantKeys.HOMEPAGE_INFO);
    }

    /**
     * Puts the university name in the activity title, cut to 4 characters plus "..", with a down
     * arrow on the right; a click goes through onClick to SchoolAddressActivity.
     */
    private void setTitleUniversity(String mUniversityName) {
        TextView tv_center = mActivity.findTextViewById(R.id.tv_center);
        if (mUniversityName.length() <= 4) {
            tv_center.setText(mUniversityName);
        } else {
            tv_center.setText(mUniversityName.substring(0, 4) + "..");
        }
        tv_center.setVisibility(View.VISIBLE);
        Drawable drawable = getResources().getDrawable(R.drawable.arrow_down);
        // / 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        tv_center.setCompoundDrawables(null, null, drawable, null);
        tv_center.setOnClickListener(this);
    }

    @SuppressWarnings("deprecation")
    private void obtainData(int requestCode) {
        // LinkedHashMap keeps the parameters in insertion order.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("userkey", myApp.getLoginUser().userkey);
        params.put("type", type);
        params.put("taskTypeId", taskTypeId);
        params.put("uid", "" + myApp.getCity().getUniversityId());
        params.put("pageno", "" + currentPage);
        // The request code comes back unchanged in done(), where it selects replace or append
        // handling.
        httpRequest.postMap("https://server.example/app/task/getTaskListByType.json", this, params, requestCode,
                true);
    }

    @Override
    public void done(String message, int requestCode, String result) {
        // Dispatches on the request code that obtainData was called with.
        switch (requestCode) {
            case ConstantKeys.HOMEPAGE_INFO:
                try {
                    JSONObject obj = new JSONObject(result);
                    JSONArray bannerArray = obj.getJSONArray("banner");
                    JSONArray taskArray = obj.getJSONArray("tasks");
                    // Cleared before parsing, so a refresh replaces the list instead of extending
                    // it.
                    tasks.clear();
                    // Fewer than 6 tasks is treated as the last page, so 4 tasks turns off both
                    // pull and auto load-more.
                    if (taskArray.length() < 6) {
                        lv_listView.setPullLoadEnable(false);
                        lv_listView.setAutoLoadEnable(false);
                    } else {
                        lv_listView.setPullLoadEnable(true);
                        lv_listView.setAutoLoadEnable(true);

                    }
                    // Banners are read only on the first reply: indices 0–2 go to the pager and
                    // the rest become inline ads, so 5 banners give 3 pager pages and ads at rows
                    // 4 and 8.
                    if (!isOnce) {
                        for (int j = 0; j < bannerArray.length(); j++) {
                            Banner banner = gson.fromJson(bannerArray.getString(j), Banner.class);
                            if (j < 3) {
                                mBannderList.add(banner);
                            } else {
                                extraBannerList.add(banner);
                            }
                        }
                    }
                    for (int x = 0; x < taskArray.length(); x++) {
                        Task task = gson.fromJson(taskArray.getString(x), Task.class);
                        tasks.add(task);
                    }
                    // The first reply creates the list adapter, the dots and the pager adapter;
                    // later replies only notify.
                    if (mAdapter == null) {
                        mAdapter = new HomeAdapter(mActivity, tasks, R.layout.layout_item_home_pager);
                        lv_listView.setAdapter(mAdapter);
                        addDots();
                        PollPicAdapter<Banner> mPollAdapter = new PollPicAdapter<Banner>(getActivity(), mBannderList, false);
                        vp_viewPager.setAdapter(mPollAdapter);
                        // Starting at a multiple of the banner count makes position % size equal
                        // 0, so the first dot matches and the timer's +1 steps begin from there.
                        vp_viewPager.setCurrentItem(mBannderList.size() * 10000);
                        isOnce = true;
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                    // onStart uses this request code too, so the refresh header is stopped only
                    // when a pull-refresh is actually running.
                    if (lv_listView.isRefreshing()) {
                        lv_listView.stopRefresh();
                        lv_listView.setRefreshTime(getTime());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case ConstantKeys.HOMEPAGE_INFO_LOAD_MORE:
                try {
                    JSONObject obj = new JSONObject(result);
                    JSONArray taskArray = obj.getJSONArray("tasks");
                    // An empty page marks the list as having no more data and returns before the
                    // adapter is touched.
                    if (taskArray.length() == 0) {
                        lv_listView.setNoData();
                        return;
                    }
                    for (int x = 0; x < taskArray.length(); x++) {
                        Task task = gson.fromJson(taskArray.getString(x), Task.class);
                        tasks.add(task);
                    }
                    // Relies on mAdapter having been created by an earlier page-1 reply.
                    mAdapter.notifyDataSetChanged();
                    if (lv_listView.isLodingMore()) {
                        lv_listView.stopLoadMore();
                        lv_listView.setRefreshTime(getTime());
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
    public void onRefresh() {
        // Going back to page 1 with HOMEPAGE_INFO makes done() clear tasks and reparse.
        currentPage = 1;
        obtainData(ConstantKeys.HOMEPAGE_INFO);
    }

    @Override
    public void onLoadMore() {
        // The page is increased before the request and stays increased whatever the reply.
        ++currentPage;
        obtainData(ConstantKeys.HOMEPAGE_INFO_LOAD_MORE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // tv_center gets this listener in setTitleUniversity.
            case R.id.tv_center:
                openActivity(SchoolAddressActivity.class);
                break;
        }
    }

    /**
     * 接收Fragment传递过来的值
     *
     * @param text
     */
    public void setData(String text) {
    }

    /**
     * scrolling uses the stored view and params, so this must run first, and the cast requires the
     * view to sit in a RelativeLayout.
     */
    public void setTopView(final LinearLayout view) {
        mView = view;
        ViewTreeObserver observer = view.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // 测量分为宽和高,而且只新建不行,还必须要删除整个完成的监听事件
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The listener is removed before reading, so only the first layout's height is
                // kept.
                mViewHeight = view.getHeight();
            }
        });
        layoutParams = (RelativeLayout.LayoutParams) mView.getLayoutParams();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (timer == null) {
            timer = new Timer();
        }
    }

    @Override
    public void scrolling(float distance) {
        // With mViewHeight 100, a total of -80 plus -50 gives -130, clamped to -100; a total of 0
        // plus 30 is clamped back to 0.
        mTotalDistance += distance;
        if (Math.abs(mTotalDistance) > mViewHeight && mTotalDistance < 0) {
            mTotalDistance = -mViewHeight;
        }
        if (mTotalDistance > 0) {
            mTotalDistance = 0;
        }
        // The ceiling rounds toward zero for negative totals, so -99.4 gives a margin of -99.
        layoutParams.setMargins(0, (int) Math.ceil(mTotalDistance), 0, 0);
        mView.setLayoutParams(layoutParams);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions include the banner header, so with one header, position 1 maps to
        // tasks[0].
        Task task = tasks.get(position - lv_listView.getHeaderViewsCount());
        Bundle bundle = new Bundle();
        bundle.putString("taskTypeId", task.id);
        // Type "1" opens the video detail and "2" the ordinary detail; any other type does
        // nothing.
        if ("1".equals(task.type)) {
            openActivity(VideoTaskDetailActivity.class, bundle);
        } else if ("2".equals(task.type)) {
            openActivity(TaskDetailActivity.class, bundle);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Maps the pager position back to a banner index, so with 3 banners, page 30001 gives dot
        // 1.
        currentPager = position % mBannderList.size();
        addDots();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelled and nulled so that onStart always schedules on a fresh Timer.
        if (timer != null) {
            timer.cancel();
            timer = null;
            task = null;
        }
    }

    class ViewPagerTimerTask extends TimerTask {

        @Override
        public void run() {
            // run() executes on the Timer's own thread, so it only posts a message and leaves the
            // pager change to the handler.
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * A no-argument Handler uses the looper of the thread that creates the fragment, which is
     * where the page change runs.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Advancing one page fires onPageSelected, which moves the highlighted dot.
            vp_viewPager.setCurrentItem(vp_viewPager.getCurrentItem() + 1);
        }
    };


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private String getTime() {
        // Month-day hour:minute label shown as the list's last refresh time.
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

}
