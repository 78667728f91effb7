/*
 * Builds one bottom popup holding five wheel pickers and reuses it for several modes: one list on
 * the middle wheel, one hour wheel, two lists, three lists, or a five-wheel year, month, day, hour
 * and minute picker. Each show method loads lists into the wheels' adapters, hides the unused
 * wheels, records the mode in currentModel and shows the popup at the bottom of the given view.
 * The selection listeners and the OK button read currentModel to decide what to do, so the mode
 * must be set before the popup appears. In date-time mode, changing the year, month or day
 * rebuilds the shared day list to that month's length, and OK returns the five chosen labels.
 */
package com.bm.xiaoyuan.util.imagecache;

import android.graphics.drawable.PaintDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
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

/**
 * One instance owns the popup, its wheels and its adapters, and every show method reuses them, so
 * lists loaded by one mode stay in the adapters until another call replaces them.
 */
public class PickerUtils {

    private PopupWindow pickerPop;
    /**
     * Mode tags stored in currentModel; they are only compared with each other, never used as
     * counts.
     */
    private static final int SINGLE_WHEEL = 17;
    private static final int DOUBLE_WHEEL = 18;
    private static final int TRIPLE_WHEEL = 19;
    private static final int QUADRA_WHEEL = 20;
    private static final int PENTA_WHEEL = 21;
    private static final int HOUR_WHEEL = 22;

    private WheelView wheelView1;
    private WheelView wheelView2;
    private WheelView wheelView3;
    private WheelView wheelView4;
    private WheelView wheelView5;
    private NumberAdapter numAdapter1, numAdapter2, numAdapter3, numAdapter4,
            numAdapter5;

    /**
     * Set by each show method before the popup is shown; it starts at 0, which matches no mode
     * tag.
     */
    private int currentModel;
    /**
     * A value of 1 selects the time layout with the check box; only initPopupWindow reads it, so
     * it must be set before that call, as the int constructor does.
     */
    private int mType = 0;

    private OnOptionClickListener optListener;
    private OnItemSelectedListener mItemListener;

    /**
     * Label lists for date-time mode, built by initDateList; the wheel listeners clear and refill
     * dayList in place, so its length follows the selected month.
     */
    public List<String> yearList;
    public List<String> monthList;
    public List<String> dayList;
    public List<String> hourList;
    public List<String> minList;
    /**
     * Shared scratch calendar: initDateList reads the current year from it, and the listeners
     * clear and reset it each time they count the days of a month.
     */
    private Calendar calendar = Calendar.getInstance();

    private TosAdapterView.OnItemSelectedListener sListener1;
    private TosAdapterView.OnItemSelectedListener sListener2;
    private TosAdapterView.OnItemSelectedListener sListener3;

    /**
     * Shared instance handed out by getInstance.
     */
    private static PickerUtils picker;
    private CheckBox cb_timepicker;

    /**
     * Builds the date layout; mType stays 0.
     */
    public PickerUtils() {
        pickerPop = initPopupWindow();
        initDateList();
    }

    /**
     * Whatever value is passed, mType becomes 1 and the time layout with the check box is built;
     * mType is set first because initPopupWindow reads it.
     */
    public PickerUtils(int type) {
        mType = 1;
        pickerPop = initPopupWindow();
        initDateList();
    }

    /**
     * Creates the shared picker with the no-argument constructor on the first call and returns it
     * on every later call, so this instance always has the date layout and no check box.
     */
    public static PickerUtils getInstance() {
        if (picker == null) {
            picker = new PickerUtils();
        }
        return picker;
    }

    /**
     * Null unless this picker was built with the int constructor, the only path that inflates the
     * layout holding the check box.
     */
    public CheckBox getCheckBox() {
        if (cb_timepicker != null) {
            return cb_timepicker;
        } else {
            return null;
        }
    }

    /**
     * Without a check box the answer is false, so callers on the date layout get an unchecked
     * result instead of an exception.
     */
    public boolean getIsChecked() {
        if (cb_timepicker != null) {
            return cb_timepicker.isChecked();
        } else {
            return false;
        }
    }

    /**
     * Inflates the chosen layout, binds the five wheels and both buttons, gives each wheel its own
     * adapter, wires the date listeners, then wraps the view in a focusable popup of full width
     * and content height.
     */
    private PopupWindow initPopupWindow() {
        LayoutInflater inflater = LayoutInflater.from(App.getInstance());
        View convertView;
        if (mType == 1) {
            convertView = inflater.inflate(R.layout.dg_timepicker, null);
            cb_timepicker = (CheckBox) convertView.findViewById(R.id.cb_timepicker);
        } else {
            convertView = inflater.inflate(R.layout.dg_datepicker, null);
        }
        wheelView1 = (WheelView) convertView.findViewById(R.id.wheel1);
        wheelView2 = (WheelView) convertView.findViewById(R.id.wheel2);
        wheelView3 = (WheelView) convertView.findViewById(R.id.wheel3);
        wheelView4 = (WheelView) convertView.findViewById(R.id.wheel4);
        wheelView5 = (WheelView) convertView.findViewById(R.id.wheel5);

        // Cancel only dismisses; no listener is told.
        convertView.findViewById(R.id.btn_opt_cancel).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (pickerPop != null) {
                            pickerPop.dismiss();
                        }
                    }
                });
        // The popup is dismissed before the listener runs, so a listener that opens the popup
        // again is not closed by this same click.
        convertView.findViewById(R.id.btn_opt_ok).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (pickerPop != null) {
                            pickerPop.dismiss();
                        }

                        if (optListener != null) {
                            // The wheels reported match the ones each show method makes visible.
                            // Single uses the middle wheel 3, the hour picker wheel 1, double uses
                            // wheels 2 and 4, and date-time uses all five. Three-wheel mode reports
                            // nothing here.
                            switch (currentModel) {
                                case SINGLE_WHEEL:
                                    optListener.onOptionOk(wheelView3.getSelectedItemPosition());
                                    break;
                                case HOUR_WHEEL:
                                    optListener.onOptionOk(wheelView1.getSelectedItemPosition());
                                    break;
                                case DOUBLE_WHEEL:
                                    optListener.onOptionOk(
                                            wheelView2.getSelectedItemPosition(),
                                            wheelView4.getSelectedItemPosition());
                                    break;
                                case PENTA_WHEEL:
                                    // Labels are returned as shown, suffix included: with years
                                    // from 1980, year position 20 gives "2000年" and month position
                                    // 1 gives "02月".
                                    optListener.onOptionOk(
                                            yearList.get(wheelView1.getSelectedItemPosition()),
                                            monthList.get(wheelView2.getSelectedItemPosition()),
                                            dayList.get(wheelView3.getSelectedItemPosition()),
                                            hourList.get(wheelView4.getSelectedItemPosition()),
                                            minList.get(wheelView5.getSelectedItemPosition()));
                                    break;

                                case TRIPLE_WHEEL:
                                case QUADRA_WHEEL:
                                default:
                                    break;
                            }
                        }
                    }
                });

        // One adapter per wheel; the show and reset methods change data only through these
        // adapters.
        numAdapter1 = new NumberAdapter(App.getInstance());
        numAdapter2 = new NumberAdapter(App.getInstance());
        numAdapter3 = new NumberAdapter(App.getInstance());
        numAdapter4 = new NumberAdapter(App.getInstance());
        numAdapter5 = new NumberAdapter(App.getInstance());
        wheelView1.setAdapter(numAdapter1);
        wheelView2.setAdapter(numAdapter2);
        wheelView3.setAdapter(numAdapter3);
        wheelView4.setAdapter(numAdapter4);
        wheelView5.setAdapter(numAdapter5);

        // Rows other than the selected one are drawn at half opacity.
        wheelView1.setUnselectedAlpha(0.5f);
        wheelView2.setUnselectedAlpha(0.5f);
        wheelView3.setUnselectedAlpha(0.5f);
        wheelView4.setUnselectedAlpha(0.5f);
        wheelView5.setUnselectedAlpha(0.5f);

        // Month changed: rebuild the day list for the selected year and month
        wheelView2.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
                // Only date-time mode rebuilds days here; in two-list mode this wheel holds the
                // first list, and its new position goes to mItemListener when one is set.
                if (currentModel == PENTA_WHEEL) {
                    String yearLabel = yearList.get(wheelView1.getSelectedItemPosition());
                    calendar.clear();
                    // Year labels end in one suffix character, so dropping the last character
                    // leaves the number: "2000年" gives 2000.
                    calendar.set(Calendar.YEAR, Integer.parseInt(yearLabel.substring(0, yearLabel.length() - 1)));
                    // Wheel positions 0 to 11 line up with Calendar months, January being 0; the
                    // clear() before it sets the day to 1, since a leftover day such as 31 could
                    // roll February over into March and give 31 days.
                    calendar.set(Calendar.MONTH, position);
                    // For year 2000 and position 1 (February) this gives 29; for 2001 it gives 28.
                    int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                    if (dayList != null) {
                        // The list is emptied and refilled as the same object, then handed again
                        // to wheel 3's adapter.
                        dayList.clear();
                        for (int i = 1; i <= max; i++) {
                            // Days below 10 get a leading zero, such as "05日", matching the labels
                            // initDateList and showTimePop build.
                            if (i < 10) {
                                dayList.add("0" + i + "日");
                            } else {
                                dayList.add(i + "日");
                            }
                        }
                    }
                    numAdapter3.setData(dayList);
                } else if (currentModel == DOUBLE_WHEEL && mItemListener != null) {
                    mItemListener.onSelected(position);
                }
            }

            @Override
            public void onNothingSelected(TosAdapterView<?> parent) {
            }
        });
        // Year change: the same day-count rebuild, reading the month from wheel 2, because
        // February's length depends on the year.
        wheelView1.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
                if (currentModel == PENTA_WHEEL) {
                    String yearLabel = yearList.get(wheelView1.getSelectedItemPosition());
                    calendar.clear();
                    calendar.set(Calendar.YEAR, Integer.parseInt(yearLabel.substring(0, yearLabel.length() - 1)));
                    calendar.set(Calendar.MONTH, wheelView2.getSelectedItemPosition());
                    int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                    if (dayList != null) {
                        dayList.clear();
                        for (int i = 1; i <= max; i++) {
                            if (i < 10) {
                                dayList.add("0" + i + "日");
                            } else {
                                dayList.add(i + "日");
                            }
                        }
                    }
                    numAdapter3.setData(dayList);
                }
            }

            @Override
            public void onNothingSelected(TosAdapterView<?> parent) {
            }
        });
        // Choosing a day repeats the rebuild for the current year and month; the count stays the
        // same, only the list contents are rewritten.
        wheelView3.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
                if (currentModel == PENTA_WHEEL) {
                    String yearLabel = yearList.get(wheelView1.getSelectedItemPosition());
                    Log.e("sjd", yearList.get(wheelView1.getSelectedItemPosition()) + "");
                    calendar.clear();
                    calendar.set(Calendar.YEAR, Integer.parseInt(yearLabel.substring(0, yearLabel.length() - 1)));
                    calendar.set(Calendar.MONTH, wheelView2.getSelectedItemPosition());
                    int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                    if (dayList != null) {
                        dayList.clear();
                        for (int i = 1; i <= max; i++) {
                            if (i < 10) {
                                dayList.add("0" + i + "日");
                            } else {
                                dayList.add(i + "日");
                            }
                        }
                    }
                    numAdapter3.setData(dayList);
                }
            }

            @Override
            public void onNothingSelected(TosAdapterView<?> parent) {
            }
        });

        // 设置弹窗属性
        PopupWindow popup = new PopupWindow(convertView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Zero alpha makes the popup's own background fully transparent, so only the layout is
        // drawn; a background drawable also lets a touch outside or the back key dismiss the
        // popup.
        popup.setBackgroundDrawable(new PaintDrawable(0x00000000));
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        return popup;
    }

    /**
     * Two-list mode: the first list goes on wheel 2 and the second on wheel 4, the same wheels the
     * OK button reads.
     */
    public void showCityPop(View contentView, List<String> proList, List<String> cityList) {
        currentModel = DOUBLE_WHEEL;
        numAdapter2.setData(proList);
        numAdapter4.setData(cityList);

        wheelView1.setVisibility(View.GONE);
        wheelView2.setVisibility(View.VISIBLE);
        wheelView3.setVisibility(View.GONE);
        wheelView4.setVisibility(View.VISIBLE);
        wheelView5.setVisibility(View.GONE);

        pickerPop.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Three-list mode on wheels 1, 3 and 5; setProvinceSelectListener and setAreaSelectListener
     * attach to wheels 1 and 3, two of the three shown here.
     */
    public void showProvincePop(View contentView, List<String> proArr, List<String> cityArr, List<String> areaArr) {
        currentModel = TRIPLE_WHEEL;
        numAdapter1.setData(proArr);
        numAdapter3.setData(cityArr);
        numAdapter5.setData(areaArr);

        wheelView1.setVisibility(View.VISIBLE);
        wheelView2.setVisibility(View.GONE);
        wheelView3.setVisibility(View.VISIBLE);
        wheelView4.setVisibility(View.GONE);
        wheelView5.setVisibility(View.VISIBLE);

        pickerPop.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Uses only wheel 3, whose built-in date listener does nothing outside date-time mode.
     */
    public void showSinglePop(View contentView, List<String> proArr) {
        currentModel = SINGLE_WHEEL;
        numAdapter3.setData(proArr);

        wheelView1.setVisibility(View.GONE);
        wheelView2.setVisibility(View.GONE);
        wheelView3.setVisibility(View.VISIBLE);
        wheelView4.setVisibility(View.GONE);
        wheelView5.setVisibility(View.GONE);

        pickerPop.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Date-time mode: finds the label for each part of the refresh time in its list, loads all
     * five lists and preselects the matches; a part with no matching label leaves its wheel at
     * position 0.
     */
    public void showTimePop(View contentView) {
        currentModel = PENTA_WHEEL;
        int index1 = 0;
        int index2 = 0;
        int index3 = 0;
        int index4 = 0;
        int index5 = 0;
        // The string is split on colons and each part parsed as an integer; part i is matched
        // against the i-th list (year, month, day, hour, minute), parts after the fifth are
        // skipped, and a non-numeric part throws NumberFormatException.
        String str = Util.getRefreshTime();
        String label = "";
        String[] sourceStrArray = str.split(":");
        for (int i = 0; i < sourceStrArray.length; i++) {
            String data = sourceStrArray[i];
            int param = Integer.parseInt(data);
            switch (i) {
                case 0:
                    // A four-digit year is never below 10, so 2000 becomes "2000年", found at index
                    // 20 in a list starting at 1980.
                    if (param < 10) {
                        label = "0" + param + "年";
                    } else {
                        label = param + "年";
                    }
                    for (int j = 0; j < yearList.size(); j++) {
                        if (label.equals(yearList.get(j))) {
                            index1 = j;
                        }
                    }
                    break;
                case 1:
                    // A month part of 7 becomes "07月", found at index 6.
                    if (param < 10) {
                        label = "0" + param + "月";
                    } else {
                        label = param + "月";
                    }
                    for (int j = 0; j < monthList.size(); j++) {
                        if (label.equals(monthList.get(j))) {
                            index2 = j;
                        }
                    }
                    break;
                case 2:
                    if (param < 10) {
                        label = "0" + param + "日";
                    } else {
                        label = param + "日";
                    }
                    // Matched against the current dayList, which an earlier month choice may have
                    // shortened; a day past its end is not found and leaves index 0.
                    for (int j = 0; j < dayList.size(); j++) {
                        if (label.equals(dayList.get(j))) {
                            index3 = j;
                        }
                    }
                    break;
                case 3:
                    if (param < 10) {
                        // Hour labels run from "00时" to "23时", so the matched index equals the
                        // hour.
                        label = "0" + param + "时";
                    } else {
                        label = param + "时";
                    }
                    for (int j = 0; j < hourList.size(); j++) {
                        if (label.equals(hourList.get(j))) {
                            index4 = j;
                        }
                    }
                    break;
                case 4:
                    if (param < 10) {
                        label = "0" + param + "分";
                    } else {
                        label = param + "分";
                    }
                    for (int j = 0; j < minList.size(); j++) {
                        if (label.equals(minList.get(j))) {
                            index5 = j;
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        // The lists are loaded before the selections are set, so each index refers to the data now
        // in its adapter.
        numAdapter1.setData(yearList);
        numAdapter2.setData(monthList);
        numAdapter3.setData(dayList);
        numAdapter4.setData(hourList);
        numAdapter5.setData(minList);

        wheelView3.setVisibility(View.VISIBLE);
        wheelView1.setVisibility(View.VISIBLE);
        wheelView2.setVisibility(View.VISIBLE);
        wheelView4.setVisibility(View.VISIBLE);
        wheelView5.setVisibility(View.VISIBLE);
        wheelView1.setSelection(index1);
        wheelView2.setSelection(index2);
        wheelView3.setSelection(index3);
        wheelView4.setSelection(index4);
        wheelView5.setSelection(index5);

        pickerPop.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Shows the hours on the first wheel alone. OK reports the chosen hour's position, which is the
     * hour, through onOptionOk(int).
     */
    public void showTimePop2(View contentView) {
        // Uses wheel 1, whose built-in year listener acts only in date-time mode.
        currentModel = HOUR_WHEEL;
        numAdapter1.setData(hourList);

        wheelView1.setVisibility(View.VISIBLE);
        wheelView2.setVisibility(View.GONE);
        wheelView3.setVisibility(View.GONE);
        wheelView4.setVisibility(View.GONE);
        wheelView5.setVisibility(View.GONE);

        pickerPop.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Passes the caller's listener to wheel 1, the wheel initPopupWindow gave the year listener.
     */
    public void setProvinceSelectListener(TosAdapterView.OnItemSelectedListener selectListener) {
        sListener1 = selectListener;
        wheelView1.setOnItemSelectedListener(sListener1);
    }

    /**
     * Passes the caller's listener to wheel 2, the wheel initPopupWindow gave the month listener.
     */
    public void setCitySelectListener(TosAdapterView.OnItemSelectedListener selectListener) {
        sListener2 = selectListener;
        wheelView2.setOnItemSelectedListener(sListener2);
    }

    /**
     * Passes the caller's listener to wheel 3, the wheel initPopupWindow gave the day listener.
     */
    public void setAreaSelectListener(TosAdapterView.OnItemSelectedListener selectListener) {
        sListener3 = selectListener;
        wheelView3.setOnItemSelectedListener(sListener3);
    }

    /**
     * Replaces wheel 1's data and moves it back to the first row; the other reset methods do the
     * same for wheels 2 to 5.
     */
    public void resetFirstData(List<String> proArr) {
        numAdapter1.setData(proArr);
        wheelView1.setSelection(0);
    }

    public void resetDoubleData(List<String> list) {
        numAdapter2.setData(list);
        wheelView2.setSelection(0);
    }

    public void resetTripleData(List<String> list) {
        numAdapter3.setData(list);
        wheelView3.setSelection(0);
    }

    /**
     * Unlike the other reset methods, this one also notifies the adapter directly after setData.
     */
    public void resetQuadraData(List<String> list) {
        numAdapter4.setData(list);
        numAdapter4.notifyDataSetChanged();
        wheelView4.setSelection(0);
    }

    public void resetPentaData(List<String> list) {
        numAdapter5.setData(list);
        wheelView5.setSelection(0);
    }

    /**
     * Null leaves the OK button only dismissing the popup.
     */
    public void setOnOptionClickListener(OnOptionClickListener clickListener) {
        optListener = clickListener;
    }

    /**
     * Each overload matches one mode: single wheel (or the hour wheel), two wheels, or the five
     * date-time labels.
     */
    public interface OnOptionClickListener {
        void onOptionOk(int index);

        void onOptionOk(int index1, int index2);

        /**
         * These five parameters carry the chosen labels with their suffixes, not wheel positions.
         */
        void onOptionOk(String index1, String index2, String index3, String index4, String index5);
    }

    /**
     * Each list is built only while its field is null, so a list assigned beforehand is kept;
     * every label below 10 gets a leading zero.
     */
    private void initDateList() {
        if (yearList == null) {
            yearList = new ArrayList<String>();
            // Years run from 1980 to the calendar's current year inclusive, so a current year of Y
            // gives Y minus 1979 labels.
            for (int i = 1980; i <= calendar.get(Calendar.YEAR); i++) {
                yearList.add(i + "年");
            }
        }

        if (monthList == null) {
            monthList = new ArrayList<String>();
            for (int i = 1; i <= 12; i++) {
                if (i < 10) {
                    monthList.add("0" + i + "月");
                } else {
                    monthList.add(i + "月");
                }
            }
        }

        if (dayList == null) {
            dayList = new ArrayList<String>();
            // Starts at 31 days; the wheel listeners trim it to the selected month in date-time
            // mode.
            for (int i = 1; i <= 31; i++) {
                if (i < 10) {
                    dayList.add("0" + i + "日");
                } else {
                    dayList.add(i + "日");
                }
            }
        }

        if (hourList == null) {
            hourList = new ArrayList<String>();
            for (int i = 0; i < 24; i++) {
                if (i < 10) {
                    hourList.add("0" + i + "时");
                } else {
                    hourList.add(i + "时");
                }
            }
        }

        if (minList == null) {
            minList = new ArrayList<String>();
            // Minutes run from "00分" to "59分", so a position equals the minute.
            for (int i = 0; i < 60; i++) {
                if (i < 10) {
                    minList.add("0" + i + "分");
                } else {
                    minList.add(i + "分");
                }
            }
        }


    }

    /**
     * Only wheel 2's built-in listener calls it, and only in two-list mode.
     */
    public void setItemSelectedListener(OnItemSelectedListener listener){
        mItemListener = listener;
    }

    public interface OnItemSelectedListener {
        void onSelected(int index);
    }
}
