package com.bm.xiaoyuan.widget;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.widget.dialog.FullScreenWidthDialog;
import com.bm.xiaoyuan.widget.dialog.SlidingTabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ZzWidgetsScratchTest {
    private static void lay(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }
    private static MotionEvent ev(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }

    @Test
    public void all() {
        final Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // XListView
        XListView lv = new XListView(a, null);
        final List<String> calls = new ArrayList<>();
        lv.setXListViewListener(new XListView.IXListViewListener() {
            public void onRefresh() { calls.add("refresh"); }
            public void onLoadMore() { calls.add("more"); }
        });
        List<String> items = new ArrayList<>();
        for (int i = 0; i < 10; i++) items.add("row" + i);
        lv.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, items));
        lv.setPullLoadEnable(true);
        lv.setRefreshTime("01-01 10:00");
        a.setContentView(lv);
        ShadowLooper.idleMainLooper();
        assertEquals(1, lv.getHeaderViewsCount());
        lv.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 50, 100));
        for (int y = 120; y <= 400; y += 20) lv.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 50, y));
        lv.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 50, 400));
        assertEquals(Arrays.asList("refresh"), calls);
        assertTrue(lv.isRefreshing());
        lv.stopRefresh();
        assertFalse(lv.isRefreshing());
        View hint = lv.findViewById(R.id.footer_hint_text);
        System.out.println("footer attached: " + (hint != null) + " header time=" + ((TextView) lv.findViewById(R.id.header_hint_time)).getText());
        lv.setSelection(lv.getCount() - 1);
        ShadowLooper.idleMainLooper();
        hint = lv.findViewById(R.id.footer_hint_text);
        ((View) hint.getParent()).performClick();
        assertEquals(Arrays.asList("refresh", "more"), calls);
        assertTrue(lv.isLodingMore());
        lv.setNoData();
        ((View) hint.getParent()).performClick();
        assertEquals(2, calls.size());
        assertEquals("没有更多数据了", ((TextView) hint).getText().toString());

        // WheelView
        WheelView wv = new WheelView(a, null);
        final List<String> days = new ArrayList<>(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8"));
        ArrayAdapter<String> ad = new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, days);
        wv.setAdapter(ad);
        final List<Integer> sel = new ArrayList<>();
        wv.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {
            public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) { sel.add(position); }
            public void onNothingSelected(TosAdapterView<?> parent) { }
        });
        wv.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        System.out.println("wheel measured " + wv.getMeasuredWidth() + "x" + wv.getMeasuredHeight());
        lay(wv, 200, wv.getMeasuredHeight());
        int item = wv.getMeasuredHeight() / 5;
        System.out.println("wheel children " + wv.getChildCount());
        wv.setSelection(3);
        wv.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 50, 300));
        wv.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 50, 300 - 2 * item));
        wv.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 50, 300 - 2 * item));
        assertEquals(5, wv.getSelectedItemPosition());
        ad.remove("8"); ad.remove("7"); ad.remove("6"); ad.remove("5");
        assertEquals(3, wv.getSelectedItemPosition());
        assertEquals(Arrays.asList(3, 5, 4, 3), sel);

        // SlidingTabLayout
        ViewPager vp = new ViewPager(a);
        vp.setAdapter(new PagerAdapter() {
            public int getCount() { return 3; }
            public boolean isViewFromObject(View v, Object o) { return v == o; }
            public Object instantiateItem(ViewGroup c, int p) { View v = new View(a); c.addView(v); return v; }
            public void destroyItem(ViewGroup c, int p, Object o) { c.removeView((View) o); }
            public CharSequence getPageTitle(int p) { return "T" + p; }
        });
        SlidingTabLayout stl = new SlidingTabLayout(a, null);
        stl.setTabWidth(100);
        stl.setSelectedIndicatorColors(0xFFFFFF00);
        final List<String> tabClicks = new ArrayList<>();
        stl.setClickListener(new SlidingTabLayout.OnTabClickListener() { public void onClick() { tabClicks.add("c"); } });
        LinearLayout root = new LinearLayout(a);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(stl);
        root.addView(vp, new LinearLayout.LayoutParams(-1, 300));
        a.setContentView(root);
        stl.setViewPager(vp);
        ShadowLooper.idleMainLooper();
        ViewGroup strip = (ViewGroup) stl.getChildAt(0);
        assertEquals("T2", ((TextView) strip.getChildAt(2)).getText().toString());
        strip.getChildAt(2).performClick();
        assertEquals(2, vp.getCurrentItem());
        assertEquals(1, tabClicks.size());
        System.out.println("tab height " + stl.getHeight() + " tab2 width " + strip.getChildAt(2).getWidth());

        // SwipeLayout
        SwipeLayout sl = (SwipeLayout) LayoutInflater.from(a).inflate(R.layout.layout_item_shopping_car, null);
        final List<String> sw = new ArrayList<>();
        sl.setListener(new SwipeLayout.OnSwipeLayoutListener() {
            public void onClose(SwipeLayout s) { sw.add("close"); }
            public void onOpen(SwipeLayout s) { sw.add("open"); }
            public void onDraging(SwipeLayout s) { }
            public void onStartClose(SwipeLayout s) { sw.add("startClose"); }
            public void onStartOpen(SwipeLayout s) { sw.add("startOpen"); }
            public void onContentClick() { sw.add("content"); }
            public void onDeleteClick() { sw.add("delete"); }
        });
        new LinearLayout(a).addView(sl);
        lay(sl, 480, 100);
        sl.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 300, 50));
        for (int x = 280; x >= 100; x -= 20) sl.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, x, 50));
        sl.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 100, 50));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        System.out.println("content left " + sl.getChildAt(1).getLeft() + " swipe " + sw);
        sl.getChildAt(0).performClick();
        sl.close();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        sl.getChildAt(1).performClick();
        System.out.println("swipe " + sw + " content left " + sl.getChildAt(1).getLeft());

        // FlowLayout
        FlowLayout fl = new FlowLayout(a, null);
        for (int i = 0; i < 5; i++) {
            TextView tv = new TextView(a);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(100, 40);
            p.leftMargin = 8;
            tv.setLayoutParams(p);
            fl.addView(tv);
        }
        fl.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        lay(fl, 250, fl.getMeasuredHeight());
        assertEquals(120, fl.getMeasuredHeight());
        assertEquals(8, fl.getChildAt(2).getLeft());
        assertEquals(80, fl.getChildAt(4).getTop());

        // IndexableView
        IndexableView iv = new IndexableView(a, null);
        new LinearLayout(a).addView(iv);
        lay(iv, 30, 270);
        final List<String> letters = new ArrayList<>();
        iv.setListener(new IndexableView.OnLettersUpdateListener() { public void onLetterUpdate(String l) { letters.add(l); } });
        iv.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 10, 5));
        iv.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 10, 265));
        assertEquals(Arrays.asList("A", "#"), letters);

        // FullScreenWidthDialog
        FullScreenWidthDialog d = new FullScreenWidthDialog(a, android.R.style.Theme_Dialog);
        d.getWindow().requestFeature(android.view.Window.FEATURE_NO_TITLE);
        d.setContentView(new TextView(a));
        d.show();
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, d.getWindow().getAttributes().width);

        // ZoomImageView
        ZoomImageView z = new ZoomImageView(a);
        z.setImageDrawable(new android.graphics.drawable.ColorDrawable(0xff00ff00));
        lay(z, 400, 400);
    }
}
