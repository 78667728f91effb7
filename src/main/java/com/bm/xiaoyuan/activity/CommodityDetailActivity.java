/*
 * Shows one product: an auto-scrolling image carousel with position dots, plus name, price,
 * description, comment count, favorite state and the cart item count. onResume resets the cart
 * count, sends the details and cart requests, and creates the Timer. done fills the views from
 * each reply and, when there are several images, schedules the carousel task, whose ticks reach
 * the main thread through handler. onStop cancels and drops the timer, so scrolling runs only
 * between onResume and onStop. Taps toggle the favorite, add one to the cart, or open the cart or
 * the comments list; the icon and count change only when the matching reply arrives.
 */
package com.bm.xiaoyuan.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.adapter.CommodityPollPicAdapter;
import com.bm.xiaoyuan.app.ConstantKeys;
import com.bm.xiaoyuan.base.BaseFragmentActivity;
import com.bm.xiaoyuan.bean.CommodityDetrails;
import com.bm.xiaoyuan.bean.ShoppingCarItem;
import com.bm.xiaoyuan.util.DensityUtils;
import com.bm.xiaoyuan.util.ToastUtil;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommodityDetailActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ImageView iv_collect;
    private Bundle bundle;
    private TextView tv_comment;
    private TextView tv_describe;
    private ViewPager iv_viewPager;
    private TextView tv_price;
    private TextView tv_content;
    private LinearLayout ll_dots;
    private List<String> imgs;
    private TextView tv_car;

    private Timer timer;
    private ViewPagerTimerTask task;
    /**
     * Index of the shown image within imgs, from 0 to imgs.size()-1; addDots uses it to pick the
     * solid dot.
     */
    private int currentPager = 0;
    private TextView tv_add_car;
    /**
     * Cart item count shown in tv_car: the sum of num over the cart list, plus one for each
     * successful add.
     */
    private int mTotal;
    private boolean isCollect = false;
    private CommodityDetrails commodityDetrails;
    /**
     * Created on the thread that builds the activity, so each timer tick moves the pager one page
     * forward on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            iv_viewPager.setCurrentItem(iv_viewPager.getCurrentItem() + 1);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getIntent().getExtras();
        contentView(R.layout.activity_commodity_detail);
        tv_comment = (TextView) findViewById(R.id.tv_comment);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_describe = (TextView) findViewById(R.id.tv_describe);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_car = (TextView) findViewById(R.id.tv_car);
        tv_add_car = (TextView) findViewById(R.id.tv_add_car);
        iv_collect = (ImageView) findViewById(R.id.iv_collect);
        ll_dots = (LinearLayout) findViewById(R.id.ll_dots);
        findRelativeLayoutById(R.id.rl_top).setBackgroundColor(Color.WHITE);
        setTitleName("商品详情");
        iv_viewPager = (ViewPager) findViewById(R.id.iv_viewPager);
        iv_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The pager has far more pages than there are images, so the page index is reduced
                // to an image index; with 3 images, page 30001 gives 1.
                currentPager = position % imgs.size();
                addDots();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        RelativeLayout rl_shopping_car = (RelativeLayout) findViewById(R.id.rl_shopping_car);
        tv_comment.setOnClickListener(this);
        rl_shopping_car.setOnClickListener(this);
        iv_collect.setOnClickListener(this);
        tv_add_car.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cart reply adds into mTotal, so it is reset before each request to avoid counting
        // the cart twice.
        mTotal = 0;

        request();
        // onStop cancels the timer and sets it to null, so a new one is made here; the task itself
        // is scheduled later, in done.
        if (timer == null) {
            timer = new Timer();
            task = new ViewPagerTimerTask();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (null != timer) {
            timer.cancel();
            timer = null;
            task = null;
        }
    }

    /**
     * Sends two independent requests; their replies arrive in done under commodity_details and
     * SHOPPINGCAR_LIST, in whichever order they come.
     */
    public void request() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("userKey", myApp.getLoginUser().userkey);
        params.put("goodsID", bundle.getString("goodsID"));
        httpRequest.postMap("https://shop.example/javamall//shop/goodsList/appGoods!getGoodsCommentByID.do", this, params, ConstantKeys.commodity_details, true);

        Map<String, String> cartParams = new LinkedHashMap<>();
        cartParams.put("userKey", myApp.getLoginUser().userkey);
        httpRequest.postMap("https://shop.example/javamall//shop/cart/appCart!getGoodsCartList.do", this, cartParams, ConstantKeys.SHOPPINGCAR_LIST, true);
    }

    @Override
    public void done(String message, int requestCode, String response) {
        switch (requestCode) {
            case ConstantKeys.commodity_details:
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The product sits under singleGoods; a missing key throws JSONException,
                    // which is printed and leaves the views as they were.
                    JSONObject singleGoods = jsonObject.getJSONObject("singleGoods");
                    commodityDetrails = gson.fromJson(singleGoods.toString(), CommodityDetrails.class);
                    tv_describe.setText(commodityDetrails.name + " " + commodityDetrails.intro);
                    tv_price.setText("  " + commodityDetrails.price);
                    // These later assignments overwrite the ones above, so tv_describe ends up
                    // showing the name alone.
                    commodityDetrails = gson.fromJson(singleGoods.toString(), CommodityDetrails.class);
                    tv_describe.setText(commodityDetrails.name);
                    tv_price.setText("  " + commodityDetrails.price);
                    tv_comment.setText("用户评价（" + commodityDetrails.count + "条）");
                    tv_content.setText(commodityDetrails.intro);
                    // imageFile holds comma-separated image paths: "a.jpg,b.jpg" gives two images,
                    // while an empty string gives one empty entry, so no dots and no scrolling.
                    imgs = Arrays.asList(commodityDetrails.imageFile.split(","));
                    CommodityPollPicAdapter adapter = new CommodityPollPicAdapter(this, imgs);
                    iv_viewPager.setAdapter(adapter);
                    // Start far from the ends so the pager can scroll in both directions
                    iv_viewPager.setCurrentItem(imgs.size() * 10000);
                    // A single image gets no dots and no auto-scroll. Stopped (no timer), the
                    // carousel starts with the reply that the next onResume asks for.
                    if (imgs.size() > 1) {
                        addDots();
                        if (timer != null) {
                            // A TimerTask can be scheduled only once, so the old task is cancelled
                            // and a new one is scheduled, with the first tick after 5000 ms and
                            // then one every 5000 ms.
                            task.cancel();
                            timer.schedule(task = new ViewPagerTimerTask(), 5000, 5000);
                        }
                    }
                    // favState 1 means already a favorite and 0 means not. Any other value leaves
                    // isCollect and the icon unchanged.
                    if (commodityDetrails.favState == 1) {
                        isCollect = true;
                        iv_collect.setImageResource(R.drawable.collect);
                    } else if (0 == commodityDetrails.favState) {
                        isCollect = false;
                        iv_collect.setImageResource(R.drawable.uncollect);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case ConstantKeys.delete_collect:
                // The favorite flag and icon change only after the server replies, here and in the
                // add_collect case.
                isCollect = false;
                iv_collect.setImageResource(R.drawable.uncollect);
                ToastUtil.showLong(this, "取消收藏");
                break;
            case ConstantKeys.add_collect:
                isCollect = true;
                iv_collect.setImageResource(R.drawable.collect);
                ToastUtil.showLong(this, "收藏成功");
                break;
            case ConstantKeys.SHOPPINGCAR_LIST:
                JSONArray cartList;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    cartList = jsonObject.getJSONArray("cartList");
                    // Sums the num field of each cart entry; entries with num 2 and 3 make the
                    // badge show 5.
                    for (int i = 0; i < cartList.length(); i++) {
                        ShoppingCarItem shoppingCarItem = gson.fromJson(cartList.getString(i), ShoppingCarItem.class);
                        mTotal += shoppingCarItem.num;

                    }
                    tv_car.setText(mTotal + "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case ConstantKeys.add_shop_car:
                // A successful add counts as one more item, without asking the server again for
                // the cart list.
                mTotal++;
                tv_car.setText(mTotal + "");
                break;
        }
    }

    /**
     * 添加小点
     */
    private void addDots() {
        // 给LinearLayout添加小豆豆
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // 设置间距
        params.rightMargin = DensityUtils.dp2px(5);

        // Dots are rebuilt from scratch on each call, one per image, so their count follows imgs
        // and only the dot at currentPager is solid.
        ll_dots.removeAllViews();
        for (int i = 0; i < imgs.size(); i++) {
            ImageView iv = new ImageView(getApplicationContext());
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_shopping_car:
                openActivity(ShoppingCarActivity.class);
                break;
            case R.id.iv_collect:
                // Chooses cancel or add from the current isCollect; the two requests send the
                // product ID under different keys, goodsID and goodsIDs.
                if (isCollect) {
                    Map<String, String> params = new LinkedHashMap<>();
                    params.put("userKey", myApp.getLoginUser().userkey);
                    params.put("goodsID", bundle.getString("goodsID"));
                    httpRequest.postMap("https://shop.example/javamall//shop/goodsList/appGoods!cancelFavorite.do", this, params, ConstantKeys.delete_collect, false);
                } else {
                    Map<String, String> params = new LinkedHashMap<>();
                    params.put("userKey", myApp.getLoginUser().userkey);
                    params.put("goodsIDs", bundle.getString("goodsID"));
                    httpRequest.postMap("https://shop.example/javamall//shop/goodsList/appGoods!addGoodsFavorite.do", this, params, ConstantKeys.add_collect, false);
                }
                break;
            case R.id.tv_comment:
                // Before the details' reply there is no name or price to pass on.
                if (commodityDetrails == null) break;
                // Passes the product ID, name, price and current cart count on to
                // CommodityCommentActivity.
                Bundle bundle = new Bundle();
                bundle.putString("goodsID", this.bundle.getString("goodsID"));
                bundle.putString("goodsName", commodityDetrails.name);
                bundle.putString("price", commodityDetrails.price);
                bundle.putInt("shoppingCarSize", mTotal);
                openActivity(CommodityCommentActivity.class, bundle);
                break;
            case R.id.tv_add_car:
                // Adding needs the name and price from the details reply, so the tap does nothing
                // until that reply has arrived.
                if (commodityDetrails == null) break;
                Map<String, String> cartParams = new LinkedHashMap<>();
                cartParams.put("userKey", myApp.getLoginUser().userkey);
                cartParams.put("name", commodityDetrails.name);
                cartParams.put("price", commodityDetrails.price);
                cartParams.put("goodsID", this.bundle.getString("goodsID"));
                httpRequest.postMap("https://shop.example/javamall//shop/cart/appCart!addGoodsCart.do", this, cartParams, ConstantKeys.add_shop_car, true);
                break;
        }
    }

    /**
     * 广告页面定时轮播
     */
    class ViewPagerTimerTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer thread, so it only posts a message; handleMessage does not check
            // the message's what value.
            handler.sendEmptyMessage(17);
        }
    }

}
