/*
 * Builds the home screen: a title bar showing the current university, a tab strip over a ViewPager
 * of task-type pages, and a filter entry that swaps the pager for a single page. initData posts
 * the user key, and done parses the reply into a City stored on myApp plus TaskType entries, which
 * are split by flag into pager tabs and filter options. Tapping the filter opens FiltrateActivity;
 * its result in onActivityResult hides the pager and shows one HomeDetailFragment in
 * fl_filtrate_content, and a tab click through the no-argument onClick restores the pager.
 * setTitleData must run before done, because done writes to tv_center, which is assigned only
 * there.
 */
package com.bm.xiaoyuan.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.activity.FiltrateActivity;
import com.bm.xiaoyuan.activity.GlobalSchoolSearchActivity;
import com.bm.xiaoyuan.activity.SchoolAddressActivity;
import com.bm.xiaoyuan.adapter.HomeFragmentAdatper;
import com.bm.xiaoyuan.app.ConstantKeys;
import com.bm.xiaoyuan.base.BaseFragment;
import com.bm.xiaoyuan.bean.City;
import com.bm.xiaoyuan.bean.TaskType;
import com.bm.xiaoyuan.bean.University;
import com.bm.xiaoyuan.util.DensityUtils;
import com.bm.xiaoyuan.widget.dialog.SlidingTabLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: HomePageFragment
 * @Description: 首页Fragment
 */
public class HomePageFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, SlidingTabLayout.OnTabClickListener {
    /**
     * Passed through setTopView to every HomeDetailFragment, both the pager pages and the filtered
     * page.
     */
    private LinearLayout ll_indicator;
    private SlidingTabLayout tpi_indicator;
    private ViewPager mViewPager;
    /**
     * Pager pages, filled in done in the same order as the flag "1" task types handed to the
     * adapter.
     */
    private List<Fragment> list;
    private boolean isFiltrateShow;
    private View view_filtrate_indicator;//筛选内容的指示器
    private FrameLayout fl_filtrate_content;//筛选的内容
    /**
     * Task types with flag "2", sent to FiltrateActivity as a Serializable extra; null until the
     * first HOMEPAGE_INFO reply arrives.
     */
    private List<TaskType> filtrateNames;
    /**
     * Page shown in fl_filtrate_content after a filter is picked; the field is cleared by the
     * tab-click handler.
     */
    private HomeDetailFragment friltrateFg;
    /**
     * Title view owned by the host activity, taken in setTitleData and rewritten whenever the
     * university changes.
     */
    private TextView tv_center;

    @Override
    public View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_page, container, false);
        ll_indicator = (LinearLayout) view.findViewById(R.id.ll_indicator);
        TextView tv_filtrate = (TextView) view.findViewById(R.id.tv_filtrate);
        fl_filtrate_content = (FrameLayout) view.findViewById(R.id.fl_filtrate_content);
        tv_filtrate.setOnClickListener(this);
        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        view_filtrate_indicator = view.findViewById(R.id.view_filtrate_indicator);
        tpi_indicator = (SlidingTabLayout) view.findViewById(R.id.stl_indicator);
        // Each tab gets a fixed width of 80dp, converted to pixels.
        tpi_indicator.setTabWidth(DensityUtils.dp2px(80));// 设置TabItem的宽度
        tpi_indicator.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // ARGB opaque yellow underline; onClick makes it fully transparent while the filter is
        // active, and the tab-click handler restores this value.
        tpi_indicator.setSelectedIndicatorColors(0xFFFFFF00);
        // Tab clicks arrive in the no-argument onClick.
        tpi_indicator.setClickListener(this);
        return view;
    }

    @Override
    public void setTitleData() {
        initTitleData();
        mActivity.findViewById(R.id.rl_top).setVisibility(View.VISIBLE);
        ImageButton ib_right = mActivity.findImageButtonById(R.id.ib_right);
        ib_right.setVisibility(View.VISIBLE);
        ib_right.setImageResource(R.drawable.magnifying_glass);
        mActivity.findViewById(R.id.ib_left).setVisibility(View.INVISIBLE);
        tv_center = mActivity.findTextViewById(R.id.tv_center);
        tv_center.setVisibility(View.VISIBLE);
        // Before the first HOMEPAGE_INFO reply the app may hold no city; the full name is shown
        // here, whereas done cuts it to four characters.
        if (myApp.getCity() != null) {
                tv_center.setText(myApp.getCity().getmUniversityName());
        }
        // setCompoundDrawables draws a drawable only within its bounds, so the arrow is given its
        // intrinsic size first.
        Drawable drawable = getResources().getDrawable(R.drawable.arrow_down);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        tv_center.setCompoundDrawables(null, null, drawable, null);
        ib_right.setOnClickListener(this);
        tv_center.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Map<String, String> params = new LinkedHashMap<>();
        // Assumes a logged-in user; the reply is handled in done under HOMEPAGE_INFO.
        params.put("userkey", myApp.getLoginUser().userkey);
        httpRequest.postMap("https://server.example/app/task/getTaskListByType.json", this, params, ConstantKeys.HOMEPAGE_INFO, true);
        list = new ArrayList<>();
    }

    @Override
    public void done(String message, int requestCode, String json) {
        switch (requestCode) {
            case ConstantKeys.HOMEPAGE_INFO:
                try {
                    JSONObject obj = new JSONObject(json);
                    // The reply carries the university and city at top level; they replace the
                    // City held by myApp.
                    String mUniversityName = obj.getString("universityName");
                    int universityId = obj.getInt("universityId");
                    City city = new City();
                    city.setCityId(obj.getString("cityId"));
                    city.setCityName(obj.getString("cityName"));
                    city.setmUniversityName(mUniversityName);
                    city.setUniversityId(universityId);
                    myApp.setCity(city);
                    // Names over four characters are cut to their first four plus "..": a
                    // six-character name shows four characters and then "..". onActivityResult
                    // applies the same rule.
                    if (myApp.getCity().getmUniversityName().length() <= 4) {
                        tv_center.setText(myApp.getCity().getmUniversityName());
                    } else {
                        tv_center.setText(myApp.getCity().getmUniversityName().substring(0, 4) + "..");
                    }
                    JSONArray array = obj.getJSONArray("taskTypes");
                    List<TaskType> types = new ArrayList<>();
                    List<TaskType> typeNames = new ArrayList<>();
                    // Rebuilt on every reply, so filter options do not accumulate across reloads.
                    filtrateNames = new ArrayList<>();
                    for (int j = 0; j < array.length(); j++) {
                        TaskType taskType = gson.fromJson(array.getString(j), TaskType.class);
                        types.add(taskType);
                        // Flag "1" types become pager tabs and flag "2" types become filter
                        // options; any other flag puts a type in neither list.
                        if ("1".equals(taskType.flag)) {
                            typeNames.add(taskType);
                        } else if ("2".equals(taskType.flag)) {
                            filtrateNames.add(taskType);
                        }
                    }
                    for (int x = 0; x < typeNames.size(); x++) {
                        HomeDetailFragment fragment = new HomeDetailFragment();
                        Bundle bundle = new Bundle();
                        // Each page reads its type, id and name from arguments, under the same
                        // keys used for the filtered page in onActivityResult.
                        bundle.putString("type", typeNames.get(x).type);
                        bundle.putString("taskTypeId", typeNames.get(x).id);
                        bundle.putString("taskName", typeNames.get(x).typeName);
                        fragment.setArguments(bundle);
                        fragment.setTopView(ll_indicator);
                        list.add(fragment);
                    }
                    // Keeps every page alive once created: with five tab types the limit is four.
                    mViewPager.setOffscreenPageLimit(typeNames.size() - 1);
                    // The adapter gets the pages and their TaskType entries in matching order; the
                    // child fragment manager nests the pages inside this fragment.
                    HomeFragmentAdatper adatper = new HomeFragmentAdatper(getChildFragmentManager(), list, typeNames);
                    mViewPager.setAdapter(adatper);
                    // The tab strip is bound after the adapter is set, and page changes are
                    // forwarded to this fragment's empty listener methods.
                    tpi_indicator.setViewPager(mViewPager);
                    tpi_indicator.setOnPageChangeListener(this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Hides the tab underline and shows the filter indicator before opening the picker;
            // request code 1317 is matched in onActivityResult.
            case R.id.tv_filtrate:// 显示筛选的内容栏
                tpi_indicator.setSelectedIndicatorColors(0x00000000);
                view_filtrate_indicator.setVisibility(View.VISIBLE);
                Intent intent = new Intent(mActivity, FiltrateActivity.class);
                // Before the first reply this extra is null.
                intent.putExtra("filtrateNames", (Serializable) filtrateNames);
                startActivityForResult(intent, 1317);
                break;
            case R.id.tv_center:// 更改学校信息
                Intent intent2 = new Intent(mActivity, SchoolAddressActivity.class);
                // Request code 13908 is matched in onActivityResult, which reads the chosen
                // University.
                startActivityForResult(intent2, 13908);
                break;
            case R.id.ib_right:// 搜索
                // The search screen is told it was not opened from the shopping mall.
                Bundle bundle1 = new Bundle();
                bundle1.putBoolean("isFromShoppingMall", false);
                openActivity(GlobalSchoolSearchActivity.class, bundle1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent leaves the screen unchanged; resultCode itself is not checked.
        if (requestCode == 1317 && data != null) {
            mViewPager.setVisibility(View.INVISIBLE);
            fl_filtrate_content.setVisibility(View.VISIBLE);
            TaskType task = (TaskType) data.getSerializableExtra("task");
            // A new page is built for each selection, with the same argument keys as the pager
            // pages.
            friltrateFg = new HomeDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putString("type", task.type);
            bundle.putString("taskTypeId", task.id);
            bundle.putString("taskName", task.typeName);
            friltrateFg.setArguments(bundle);
            friltrateFg.setTopView(ll_indicator);
            FragmentManager manager = getChildFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            if (!friltrateFg.isAdded()) {
                // replace removes whatever page the container already holds, so repeated filter
                // choices leave one page there.
                transaction.replace(R.id.fl_filtrate_content, friltrateFg);
            } else {
                transaction.show(friltrateFg);
            }
            // onActivityResult can run after the state has been saved, where commit would throw;
            // this variant accepts losing the transaction instead.
            transaction.commitAllowingStateLoss();
        } else if (requestCode == 13908 && data != null) {
            // 更新界面上学校的名称
            University university = (University) data.getSerializableExtra("university");
            // Same four-character cut as in done; only the label changes here.
            if (university.uvName.length() <= 4) {
                tv_center.setText(university.uvName);
            } else {
                tv_center.setText(university.uvName.substring(0, 4) + "..");
            }
        }
    }

    @Override
    public void onClick() {
        // A tab click undoes the filter view: the underline colour returns, the filter indicator
        // and content hide, and the pager shows again. Dropping friltrateFg does not remove that
        // page from the child fragment manager; it stays in the hidden container until the next
        // replace.
        tpi_indicator.setSelectedIndicatorColors(0xFFFFFF00);
        view_filtrate_indicator.setVisibility(View.GONE);
        mViewPager.setVisibility(View.VISIBLE);
        fl_filtrate_content.setVisibility(View.INVISIBLE);
        if (friltrateFg != null) {
            friltrateFg = null;
        }
    }

}
