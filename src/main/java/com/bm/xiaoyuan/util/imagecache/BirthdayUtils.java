/*
 * Shows a bottom popup with three wheels for year, month and day, preselects the date parsed from
 * Util.getRefreshTime(), and on OK passes the chosen labels to a registered listener. getInstance
 * hands out one shared object whose constructor builds the popup and wheel listeners first, then
 * the label lists they read. The listeners share one Calendar and one dayList, so a year or month
 * change rebuilds the day labels for that month's length and pushes them to the third adapter.
 * Every callback acts only when currentModel is PENTA_WHEEL, and only showTimePop sets it, so it
 * must be called before selections or OK have any effect.
 */
package com.bm.xiaoyuan.util.imagecache;

import android.graphics.drawable.PaintDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.adapter.NumberAdapter;
import com.bm.xiaoyuan.app.App;
import com.bm.xiaoyuan.util.Util;
import com.bm.xiaoyuan.widget.TosAdapterView;
import com.bm.xiaoyuan.widget.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BirthdayUtils
{
    
    /**
     * Created on the first getInstance call and reused afterwards, so the popup, lists and
     * listener persist between shows.
     */
    private static BirthdayUtils picker;
    private PopupWindow pickerPop;
    /**
     * Scratch calendar shared by all wheel listeners, each of which clears it before setting year
     * and month, so earlier fields never leak into a day count; its initial value also supplies
     * the current year for yearList.
     */
    private Calendar calendar = Calendar.getInstance();
    private WheelView wheelView1, wheelView2, wheelView3;
    /**
     * Labels keep their unit suffixes; dayList is a single list refilled in place and handed to
     * the third adapter, so after any year or month change its length follows that month.
     */
    public List<String> yearList, monthList, dayList;
    private NumberAdapter numAdapter1, numAdapter2, numAdapter3;
    private OnOptionClickListener optListener;
    /**
     * Stays 0 until showTimePop sets it, so callbacks fired before the first show do nothing.
     */
    private int currentModel;
    private final static int PENTA_WHEEL = 21;
    /**
     * The popup is built before the lists, but the listeners read the lists only when they fire,
     * which is after construction.
     */
    public BirthdayUtils()
    {
        pickerPop = initPopupWindow();
        initDateList();
    }
    
    public static BirthdayUtils getInstance()
    {
        if (picker == null)
        {
            picker = new BirthdayUtils();
        }
        return picker;
    }
    //初始化
    private PopupWindow initPopupWindow()
    {// 初始时间选择弹框
        // Inflated with no parent, so the view's size comes from the PopupWindow dimensions set
        // below.
        LayoutInflater inflater = LayoutInflater.from(App.getInstance());
        View convertView = inflater.inflate(R.layout.dg_birthday_select, null);
        wheelView1 = (WheelView)convertView.findViewById(R.id.wheel1);
        wheelView2 = (WheelView)convertView.findViewById(R.id.wheel2);
        wheelView3 = (WheelView)convertView.findViewById(R.id.wheel3);
        convertView.findViewById(R.id.btn_opt_cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (pickerPop != null)
                {
                    pickerPop.dismiss();
                }
            }
        });
        convertView.findViewById(R.id.btn_opt_ok).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Dismisses before notifying, so the listener runs with the popup already closed.
                if (pickerPop != null)
                    pickerPop.dismiss();
                if (optListener != null)
                {
                    switch (currentModel)
                    {
                        case PENTA_WHEEL:
                            // Passes labels with their suffixes, for example "1995年", "03月",
                            // "07日", not numbers.
                            optListener.onOptionOk(yearList.get(wheelView1.getSelectedItemPosition()),monthList.get(wheelView2.getSelectedItemPosition()), dayList.get(wheelView3.getSelectedItemPosition()));
                            break;
                    }
                }
            }
            
        });
        numAdapter1 = new NumberAdapter(App.getInstance());
        numAdapter2 = new NumberAdapter(App.getInstance());
        numAdapter3 = new NumberAdapter(App.getInstance());
        wheelView1.setAdapter(numAdapter1);
        wheelView2.setAdapter(numAdapter2);
        wheelView3.setAdapter(numAdapter3);
        wheelView1.setUnselectedAlpha(0.5f);//未选中的透明度
        wheelView2.setUnselectedAlpha(0.5f);
        wheelView3.setUnselectedAlpha(0.5f);
       
        // Month wheel: position 0..11 matches Calendar.MONTH directly because monthList runs
        // 01月..12月 in order; with year 2000 and position 1 the month has 29 days, so dayList
        // becomes 01日..29日.
        wheelView2.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id)
            {
            switch (currentModel)
            {
                case PENTA_WHEEL:
                 String yearLabel = yearList.get(wheelView1.getSelectedItemPosition());
                    calendar.clear();
                    // Drops the last character, the 年 suffix, so "2000年" parses as 2000.
                    calendar.set(Calendar.YEAR, Integer.parseInt(yearLabel.substring(0,yearLabel.length()-1)));
                    calendar.set(Calendar.MONTH, position);
                    int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                    if (dayList != null)
                    {
                        dayList.clear();
                        for (int i = 1; i <= days; i++)
                        {
                            if (i < 10)
                                dayList.add("0" + i + "日");
                            else
                                dayList.add(i + "日");
                        }
                    }
                    // The same list object is set again so the adapter refreshes with the new
                    // count.
                    numAdapter3.setData(dayList);
                    break;
            }
            }
            
            @Override
            public void onNothingSelected(TosAdapterView<?> parent)
            {
            }
        });
        
        // Year wheel: reads the month from the month wheel's label rather than a position, turning
        // "02月" into 2 and then 1 for Calendar.MONTH, so February follows leap years: 1996 gives
        // 29 days, 1997 gives 28.
        wheelView1.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id)
            {
            switch (currentModel)
            {
                case PENTA_WHEEL:
                 String yearLabel = yearList.get(wheelView1.getSelectedItemPosition());
                 String monthLabel = monthList.get(wheelView2.getSelectedItemPosition());
                    calendar.clear();
                    calendar.set(Calendar.YEAR, Integer.parseInt(yearLabel.substring(0, yearLabel.length()-1)));
                    calendar.set(Calendar.MONTH, Integer.parseInt(monthLabel.substring(0,monthLabel.length()-1))-1);
                    int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                    if (dayList != null)
                    {
                        dayList.clear();
                        for (int i = 1; i <= days; i++)
                        {
                            if (i < 10)
                                dayList.add("0" + i + "日");
                            else
                                dayList.add(i + "日");
                        }
                    }
                    numAdapter3.setData(dayList);
                    break;
            }
            }
            
            @Override
            public void onNothingSelected(TosAdapterView<?> parent)
            {
            }
        });
        
        // Day wheel: repeats the year-and-month day count, so dayList is rebuilt whenever a day is
        // picked.
        wheelView3.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id)
            {
            switch (currentModel)
            {
                case PENTA_WHEEL:
                 String yearLabel = yearList.get(wheelView1.getSelectedItemPosition());
                 String monthLabel = monthList.get(wheelView2.getSelectedItemPosition());
                 Log.e("sjd", ""+yearList.get(wheelView1.getSelectedItemPosition()));
                    calendar.clear();
                    calendar.set(Calendar.YEAR, Integer.parseInt(yearLabel.substring(0, yearLabel.length()-1)));
                    calendar.set(Calendar.MONTH, Integer.parseInt(monthLabel.substring(0,monthLabel.length()-1))-1);
                    int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                    if (dayList != null)
                    {
                        dayList.clear();
                        for (int i = 1; i <= days; i++)
                        {
                            if (i < 10)
                                dayList.add("0" + i + "日");
                            else
                                dayList.add(i + "日");
                        }
                    }
                    numAdapter3.setData(dayList);
                    break;
            }
            }
            
            @Override
            public void onNothingSelected(TosAdapterView<?> parent)
            {
            }
        });
        
        // Full screen width, height wrapping the wheels; the last argument makes the window
        // focusable.
        PopupWindow popup = new PopupWindow(convertView, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A non-null background lets PopupWindow handle outside touches, so setOutsideTouchable
        // can dismiss it when the user taps elsewhere.
        popup.setBackgroundDrawable(new PaintDrawable(0));
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        return popup;
    }
    
    /**
     * Sets currentModel, which every callback checks, before filling the wheels.
     */
    public void showTimePop(View contentView)
    {
        currentModel = PENTA_WHEEL;
       
        String refreshtime = Util.getRefreshTime();
        // Parts 0, 1 and 2 are taken as year, month and day; extra parts are parsed but ignored,
        // and a non-numeric part throws NumberFormatException.
        String timeParts[] = refreshtime.split(":");
        int year = 0, month = 0, day = 0;
        // Example: "2015:3:7" yields labels 2015年, 03月 and 07日 and indices 35, 2 and 6, since
        // years start at 1980; a label with no match leaves its index at 0.
        for (int i = 0; i < timeParts.length; i++)
        {
            String string = timeParts[i];
            int num = Integer.parseInt(string);
            switch (i)
            {
                case 0:
                    
                    String year2 = "";
                    if (num < 10)
                    {
                        year2 = "0" + num + "年";
                    }
                    else
                    {
                        year2 = num + "年";
                    }
                    
                    for (int j = 0; j < yearList.size(); j++)
                    {
                        if (year2.equals(yearList.get(j)))
                        {
                            year = j;
                        }
                    }
                    break;
                case 1:
                    String month2 = "";
                    if (num < 10)
                    {
                        month2 = "0" + num + "月";
                    }
                    else
                    {
                        month2 = num + "月";
                    }
                    
                    for (int j = 0; j < monthList.size(); j++)
                    {
                        if (month2.equals(monthList.get(j)))
                        {
                            month = j;
                        }
                    }
                    break;
                
                case 2:
                    String day2 = "";
                    if (num < 10)
                    {
                        day2 = "0" + num + "日";
                    }
                    else
                    {
                        day2 = num + "日";
                    }
                    
                    // Searched in dayList as it stands, which an earlier month change may have
                    // shortened, for example to 28 entries; a day beyond that length keeps index
                    // 0.
                    for (int j = 0; j < dayList.size(); j++)
                    {
                        if (day2.equals(dayList.get(j)))
                        {
                            day = j;
                        }
                    }
                    break;
            }
        }
        
        // Adapters get their lists before selections are set, so the setSelection positions refer
        // to the current label order.
        numAdapter1.setData(yearList);
        numAdapter2.setData(monthList);
        numAdapter3.setData(dayList);
        wheelView1.setVisibility(View.VISIBLE);
        wheelView2.setVisibility(View.VISIBLE);
        wheelView3.setVisibility(View.VISIBLE);
        wheelView1.setSelection(year);
        wheelView2.setSelection(month);
        wheelView3.setSelection(day);
        // Anchored to the bottom of the window that holds contentView.
        pickerPop.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }
    
    public void setOnOptionClickListener(OnOptionClickListener clickListener)
    {
        optListener = clickListener;
    }
    
    /**
     * Each list is built only while null, so the year range is fixed at the year current when the
     * instance was created.
     */
    private void initDateList()
    {
        if (yearList == null)
        {
            yearList = new ArrayList<String>();
            // Years run from 1980 up to and including the current year, oldest first.
            for (int i = 1980; i <= calendar.get(Calendar.YEAR); i++)
            {
                yearList.add(i + "年");
            }
        }
        if (monthList == null)
        {
            monthList = new ArrayList<String>();
            for (int i = 1; i <= 12; i++)
            {
                if (i < 10)
                {
                    monthList.add("0" + i + "月");
                }
                else
                {
                    monthList.add(i + "月");
                }
            }
        }
        if (dayList == null)
        {
            dayList = new ArrayList<String>();
            // Starts with 31 days; the wheel listeners cut it down to the selected month's length.
            for (int i = 1; i <= 31; i++)
            {
                if (i < 10)
                {
                    dayList.add("0" + i + "日");
                }
                else
                {
                    dayList.add(i + "日");
                }
            }
        }
    }
    
    /**
     * Receives the three selected labels when OK is pressed in the three-wheel mode.
     */
    public interface OnOptionClickListener
    {
        public void onOptionOk(String year,String month, String day);
    }
    

}
