/*
 * Shows the logged-in user's received evaluations in a paged, pull-to-refresh list, under a name
 * and avatar taken from the launching intent's extras. onCreate sets up the list and asks for page
 * 1. onRefresh goes back to page 1, and onLoadMore moves to the next page; both post to the same
 * endpoint with a page size of 6. Every response arrives in done, which branches on the request
 * code: a first-page response replaces the shared list and decides whether more pages are offered,
 * and a load-more response appends to it. The inner adapter draws each evaluation and fills five
 * star icons from its grade.
 */
package com.bm.xiaoyuan.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.app.ConstantKeys;
import com.bm.xiaoyuan.base.BaseCommonAdapter;
import com.bm.xiaoyuan.base.BaseFragmentActivity;
import com.bm.xiaoyuan.base.ViewHolder;
import com.bm.xiaoyuan.bean.MyCommonItem;
import com.bm.xiaoyuan.util.DensityUtils;
import com.bm.xiaoyuan.util.ScreenUtils;
import com.bm.xiaoyuan.widget.RoundImageView;
import com.bm.xiaoyuan.widget.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineCommentActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private Bundle bundle;
    private TextView person_name;
    private RoundImageView person_logo;
    private List<MyCommonItem> list;
    private XListView lv_listview;
    /**
     * Page number sent with the next request. onRefresh resets it to 1, and onLoadMore increments
     * it before posting, so it always names the page most recently asked for.
     */
    private int currentPage=1;
    private MineCommentAdapter adatper;
    /**
     * Kept as the raw string from the response and only used to build the title.
     */
    private String totalCount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView(R.layout.activity_mine_comment);
        lv_listview= (XListView) findViewById(R.id.lv_listView);
        lv_listview.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Label for the last refresh, formatted by getTime as month-day hour:minute.
        lv_listview.setRefreshTime(getTime());
        // A blank row as wide as the screen and 6dp high, added as a footer to leave spacing below
        // the last evaluation.
        View footerView=new View(this);
        footerView.setLayoutParams(new AbsListView.LayoutParams(
                ScreenUtils.getScreenWidth(), DensityUtils.dp2px(6.0F)));
        lv_listview.addFooterView(footerView);
        lv_listview.setPullRefreshEnable(true);
        lv_listview.setXListViewListener(this);
        lv_listview.setOnItemClickListener(this);
        person_name= (TextView) findViewById(R.id.person_name);
        person_logo= (RoundImageView) findViewById(R.id.person_logo);
        // The extras must hold "name" and "logo". A missing "logo" makes get return null, and
        // toString on null throws NullPointerException.
        bundle=getIntent().getExtras();
        person_name.setText(bundle.getString("name"));
        ImageLoader.getInstance().displayImage(bundle.get("logo").toString(),person_logo,myApp.options);

        // Created before the first request so that done can always clear or append to it.
        list=new ArrayList<>();
        request();

    }

    private String getTime() {
        // Example: 5 March at 14:07 formats as "03-05 14:07". The fixed locale keeps the output
        // independent of the device locale.
        SimpleDateFormat format=new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        Date date=new Date(System.currentTimeMillis());
        return format.format(date);
    }
    public void request() {

        Map<String,String> params=new LinkedHashMap<>();
        params.put("userkey", myApp.getLoginUser().userkey);
        params.put("pageno", ""+currentPage);
        // The page size of 6 matches the "fewer than 6" check in done that turns paging off.
        params.put("limit","6");
        httpRequest.postMap("https://server.campus.example/app/user/getUserEvaluation.json", this, params, ConstantKeys.user_common, true);

    }

    @Override
    public void done(String message, int requestCode, String response) {

        switch (requestCode){
            case ConstantKeys.user_common:
                try {
                    JSONObject object=new JSONObject(response);
                    JSONArray array=object.getJSONArray("evaluations");
                    totalCount = object.getString("totalCount");
                    // The title shows the server's total in parentheses, e.g. a totalCount of 13
                    // gives the title with "(13)" appended.
                    setTitleName("我的评价(" + totalCount + ")");
                    // Replacing the list rather than appending means a pull-to-refresh never
                    // duplicates rows.
                    list.clear();

                    // A short page means there is no next page. For example, 4 items turn pull and
                    // auto load off. Exactly 6 items leave them on even when the total is 6, and
                    // the next load-more then gets an empty array and reaches setNoData.
                    if (array.length() < 6) {
                        lv_listview.setPullLoadEnable(false);
                        lv_listview.setAutoLoadEnable(false);
                    } else {
                        lv_listview.setPullLoadEnable(true);
                        lv_listview.setAutoLoadEnable(true);
                    }
                    for (int j=0;j<array.length();j++){
                        // Each array element is taken back out as a JSON string and mapped onto
                        // MyCommonItem by gson.
                        MyCommonItem myCommonItem=gson.fromJson(array.getString(j),MyCommonItem.class);
                         list.add(myCommonItem);
                    }
                    // The adapter is built once, around the same list object, so later responses
                    // only need to mutate the list and notify.
                    if (adatper==null){
                        adatper=new MineCommentAdapter(this,list,R.layout.layout_item_mine_comment);
                        lv_listview.setAdapter(adatper);
                    }else {
                        adatper.notifyDataSetChanged();
                    }
                    // Only a pull-to-refresh puts the view into the refreshing state; the request
                    // from onCreate skips this block.
                    if (lv_listview.isRefreshing()) {
                        lv_listview.stopRefresh();
                        lv_listview.setRefreshTime(getTime());
                    }
                } catch (JSONException e) {
                    // A JSONException is only logged. If it happens before clear, the old rows
                    // stay, and a running refresh indicator is not stopped.
                    e.printStackTrace();
                }

                break;
            case ConstantKeys.user_common_more:
                try {
                    JSONObject object=new JSONObject(response);
                    JSONArray array=object.getJSONArray("evaluations");
                    // An empty page marks the list as having no more data and returns at once, so
                    // the stopLoadMore block below is not reached and currentPage stays at the
                    // empty page.
                    if (array.length()==0){
                        lv_listview.setNoData();
                        return;
                    }
                    for (int j=0;j<array.length();j++){
                        MyCommonItem myCommonItem=gson.fromJson(array.getString(j),MyCommonItem.class);
                        list.add(myCommonItem);
                    }
                    // Load-more is only switched on by a first-page response, which also creates
                    // the adapter, so the adapter exists by this point.
                    adatper.notifyDataSetChanged();

                    if (lv_listview.isLodingMore()) {
                        lv_listview.stopLoadMore();
                        lv_listview.setRefreshTime(getTime());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onRefresh() {
        // Same request as request(), after resetting the page to 1, so the response goes through
        // the replacing branch of done.
        currentPage = 1;

        Map<String,String> params=new LinkedHashMap<>();
        params.put("userkey", myApp.getLoginUser().userkey);
        params.put("pageno", ""+currentPage);
        params.put("limit","6");
        httpRequest.postMap("https://server.campus.example/app/user/getUserEvaluation.json", this, params, ConstantKeys.user_common, true);
    }

    @Override
    public void onLoadMore() {
        // Incremented before posting, so the page sent is one past the last page loaded, e.g. 2
        // after the first page.
        currentPage++;
        Map<String,String> params=new LinkedHashMap<>();
        params.put("userkey", myApp.getLoginUser().userkey);
        params.put("pageno", ""+currentPage);
        params.put("limit","6");
        httpRequest.postMap("https://server.campus.example/app/user/getUserEvaluation.json", this, params, ConstantKeys.user_common_more, true);
    }

    /**
     * Binds each row from the activity's list by position. The list field refers to the same
     * object passed in as mDatas.
     */
    class MineCommentAdapter extends BaseCommonAdapter{
        private List<MyCommonItem> list;
        private List<ImageView> star;

        public MineCommentAdapter(Context context, List mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
            list=mDatas;
            star=new ArrayList<>();
        }

        @Override
        public void convert(ViewHolder helper, Object item, int position) {
            LinearLayout ll_stars= (LinearLayout) helper.getView(R.id.ll_stars);
            ImageView iv_pic= (ImageView) helper.getView(R.id.iv_pic);
            TextView  tv_name= (TextView) helper.getView(R.id.tv_name);
            TextView tv_time= (TextView) helper.getView(R.id.tv_time);
            TextView tv_content= (TextView) helper.getView(R.id.tv_content);

            ImageView star_one= (ImageView) helper.getView(R.id.star_one);
            ImageView star_two= (ImageView) helper.getView(R.id.star_two);
            ImageView star_three= (ImageView) helper.getView(R.id.star_three);
            ImageView star_four= (ImageView) helper.getView(R.id.star_four);
            ImageView star_five= (ImageView) helper.getView(R.id.star_five);
            star.add(star_one);
            star.add(star_two);
            star.add(star_three);
            star.add(star_four);
            star.add(star_five);

            // The commenter's avatar is loaded through the shared ImageLoader with the
            // application's display options.
            ImageLoader.getInstance().displayImage(list.get(position).getCommentUser().getLogo(),iv_pic,myApp.options);
            tv_name.setText(list.get(position).getCommentUser().getNickName());
            tv_time.setText(list.get(position).getCreateDate());
            tv_content.setText(list.get(position).getContent());

            // The grade arrives as a string. A null or non-numeric grade makes parseInt throw
            // NumberFormatException.
            int num=Integer.parseInt(list.get(position).getGrade());
            // The first five children of ll_stars are the star icons. For grade 3, children 0–2
            // get the solid drawable and 3–4 the empty one. A grade above 5 fills all five, and 0
            // or below leaves all five empty.
            for (int i=0;i<5;i++){
                ImageView iv= (ImageView) ll_stars.getChildAt(i);
                if (i<num)iv.setImageResource(R.drawable.star_sliod);
                else iv.setImageResource(R.drawable.star_empty);
            }

        }
    }



}
