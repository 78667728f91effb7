/*
 * Collects a new task from the user and posts it to the server with up to five images.
 * getContentView wires up the form widgets and the input caps, and setTitleData turns the host
 * title bar's right button into the publish button. onClick opens the pickers, or on publish
 * checks every field in screen order and sends a multipart request. onActivityResult and the time
 * pickers feed images, task types, the chosen school and the times into shared fields. When the
 * server answers, done opens the payment or success screen and clears the form for the next task.
 */
package com.bm.xiaoyuan.fragment;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.activity.ChooseTypeActivity;
import com.bm.xiaoyuan.activity.IssueSuccessActivity;
import com.bm.xiaoyuan.activity.PayWayActivity;
import com.bm.xiaoyuan.activity.SchoolAddressActivity;
import com.bm.xiaoyuan.app.Constant;
import com.bm.xiaoyuan.app.ConstantKeys;
import com.bm.xiaoyuan.base.BaseFragment;
import com.bm.xiaoyuan.bean.TaskType;
import com.bm.xiaoyuan.bean.University;
import com.bm.xiaoyuan.util.BitmapUtil;
import com.bm.xiaoyuan.util.DensityUtils;
import com.bm.xiaoyuan.util.FileUtil;
import com.bm.xiaoyuan.util.ToastUtil;
import com.bm.xiaoyuan.util.Util;
import com.bm.xiaoyuan.util.imagecache.PickerUtils;
import com.bm.xiaoyuan.widget.dialog.DialogManager;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布任务
 */
public class IssueTaskFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private EditText et_offer_reward;
    private EditText et_title;
    private EditText et_task_desc;
    private EditText et_person_number;
    private RadioGroup rg_fee;
    private RadioGroup rg_accept_number;
    private RadioButton rb_fee;
    private RadioButton rb_free;
    private RadioButton rb_single;
    private RadioButton rb_multi;
    private LinearLayout ll_pics;
    private LinearLayout ll_layout;
    private LinearLayout ll_types;
    /**
     * Shared layout for every image slot: a 63dp square with a 5dp gap on its right. It is built
     * in getContentView before the first slot is added.
     */
    private LinearLayout.LayoutParams params;
    private RelativeLayout rl_offer_reward;
    private RelativeLayout rl_accept_range;
    private RelativeLayout rl_choose_type;
    private RelativeLayout rl_start_time;
    private RelativeLayout rl_end_time;
    private TextView tv_accept_range;
    private TextView tv_right;
    private TextView tv_start_time;
    private TextView tv_end_time;
    /**
     * addPicView moves this to each newly added slot, so a picked bitmap always lands in the
     * newest empty slot.
     */
    private ImageView mCurrentIv;// 当前用于添加图片的视图

    private String mPath;// 相册选中图片的路径

    /**
     * Compressed image files in the order they were picked, never more than five. Index 0 is
     * uploaded as "logo" and the rest as image1 to image4.
     */
    private List<File> files;

    /**
     * Bounds used by the reward and person-count watchers. Each watcher skips its cap check when a
     * bound it uses is -1.
     */
    private int MIN_MARK = 000000;// 限定最小数字
    private int MAX_MARK = 999999;// 限定最大数字
    private int MAX_PERSON_NUMBER = 999;// 限定最大人数

    /**
     * Comma-joined ids of the chosen task types, rebuilt on each return from ChooseTypeActivity
     * and sent as taskType.
     */
    private StringBuilder selectedType;
    /**
     * Set only from the SchoolAddressActivity result. Its uvId is sent as region.
     */
    private University selectedUniversity;

    /**
     * Picked times as epoch millis, used only for the end-after-start check. The string forms
     * below are what the server receives, and they also show whether a time has been picked.
     */
    private long mStartTimeLong;
    private long mEndTimeLong;
    private String mStartTime;
    private String mEndTime;

    /**
     * Inflates the form, finds its widgets, adds the first image slot and caps the reward and
     * person-count fields. It then sets the defaults: a paid task, a single taker and a disabled
     * person field.
     */
    @Override
    public View getContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        View view = layoutInflater.inflate(R.layout.activity_issue_task, viewGroup, false);
        rg_fee = (RadioGroup) view.findViewById(R.id.rg_fee);
        rg_accept_number = (RadioGroup) view.findViewById(R.id.rg_accept_number);
        ll_pics = (LinearLayout) view.findViewById(R.id.ll_pics);
        ll_layout = (LinearLayout) view.findViewById(R.id.ll_layout);
        ll_types = (LinearLayout) view.findViewById(R.id.ll_types);
        tv_start_time = (TextView) view.findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) view.findViewById(R.id.tv_end_time);
        tv_accept_range = (TextView) view.findViewById(R.id.tv_accept_range);
        rb_fee = (RadioButton) view.findViewById(R.id.rb_fee);
        rb_free = (RadioButton) view.findViewById(R.id.rb_free);
        rb_single = (RadioButton) view.findViewById(R.id.rb_single);
        rb_multi = (RadioButton) view.findViewById(R.id.rb_multi);
        rl_offer_reward = (RelativeLayout) view.findViewById(R.id.rl_offer_reward);
        rl_accept_range = (RelativeLayout) view.findViewById(R.id.rl_accept_range);
        rl_choose_type = (RelativeLayout) view.findViewById(R.id.rl_choose_type);
        rl_start_time = (RelativeLayout) view.findViewById(R.id.rl_start_time);
        rl_end_time = (RelativeLayout) view.findViewById(R.id.rl_end_time);

        et_title = (EditText) view.findViewById(R.id.et_title);
        et_task_desc = (EditText) view.findViewById(R.id.et_task_desc);
        et_offer_reward = (EditText) view.findViewById(R.id.et_offer_reward);
        et_person_number = (EditText) view.findViewById(R.id.et_person_number);

        params = new LinearLayout.LayoutParams(DensityUtils.dp2px(63), DensityUtils.dp2px(63));
        params.rightMargin = DensityUtils.dp2px(5);

        // addPicView reads params, so it must follow the two lines above. It also points
        // mCurrentIv at this first slot.
        addPicView();

        // files starts empty each time the view is built, and publish refuses to send until at
        // least one image has been added.
        files = new ArrayList<File>();

        // 悬赏金额上限
        et_offer_reward.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only edits that start after the second character are checked here. A value above
                // the cap is written back as 999999, and that setText fires both callbacks again.
                if (start > 1) {
                    if (MIN_MARK != -1 && MAX_MARK != -1) {
                        int value = 0;
                        try {
                            value = Integer.parseInt(s.toString());
                        } catch (NumberFormatException e) {

                        }
                        if (value > MAX_MARK) {
                            s = String.valueOf(MAX_MARK);
                            et_offer_reward.setText(s);
                        } else if (value < MIN_MARK) {
                            s = String.valueOf(MIN_MARK);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text leaves value at 0. The field takes digits only, so other text that does
                // not parse has too many digits for an int and counts as above the cap. Anything
                // above 999999 is replaced with 999999. That setText fires this watcher again, and it
                // stops there because 999999 is not above the cap.
                if (s != null && !s.equals("")) {
                    if (MIN_MARK != -1 && MAX_MARK != -1) {
                        int value = 0;
                        try {
                            value = Integer.parseInt(s.toString());
                        } catch (NumberFormatException e) {
                            if (s.length() > 0) value = Integer.MAX_VALUE;
                        }
                        if (value > MAX_MARK) {
                            et_offer_reward.setText(String.valueOf(MAX_MARK));
                        }
                    }
                }
            }
        });

        // 人数
        et_person_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same check as the reward field, but capped at 999 people.
                if (start > 1) {
                    if (MIN_MARK != -1 && MAX_PERSON_NUMBER != -1) {
                        int value = 0;
                        try {
                            value = Integer.parseInt(s.toString());
                        } catch (NumberFormatException e) {

                        }
                        if (value > MAX_PERSON_NUMBER) {
                            s = String.valueOf(MAX_PERSON_NUMBER);
                            et_person_number.setText(s);
                        } else if (value < MIN_MARK) {
                            s = String.valueOf(MIN_MARK);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Works like the reward watcher above, with a cap of 999. Typing 1200 parses to
                // 1200, which is above 999, so the field is reset to "999"; the re-entry parses
                // 999 and stops.
                if (s != null && !s.equals("")) {
                    if (MIN_MARK != -1 && MAX_PERSON_NUMBER != -1) {
                        int value = 0;
                        try {
                            value = Integer.parseInt(s.toString());
                        } catch (NumberFormatException e) {
                            // The field holds digits, so only digit strings too long for an int
                            // fail to parse, and they count as above the cap.
                            if (s.length() > 0) value = Integer.MAX_VALUE;
                        }
                        if (value > MAX_PERSON_NUMBER) {
                            et_person_number.setText(String.valueOf(MAX_PERSON_NUMBER));
                        }
                    }
                }
            }
        });

        // The defaults are set before the radio listeners are attached, so onCheckedChanged does
        // not run for them. The person field is disabled by hand to match the single choice.
        rb_fee.setChecked(true);
        rb_single.setChecked(true);
        et_person_number.setEnabled(false);
        rg_fee.setOnCheckedChangeListener(this);
        rg_accept_number.setOnCheckedChangeListener(this);
        rl_accept_range.setOnClickListener(this);
        // tv_right is assigned in setTitleData, so this line needs setTitleData to have run before
        // the view is built.
        tv_right.setOnClickListener(this);
        rl_choose_type.setOnClickListener(this);
        rl_start_time.setOnClickListener(this);
        rl_end_time.setOnClickListener(this);
        return view;
    }

    /**
     * Appends one tappable add-picture slot to ll_pics and makes it mCurrentIv, so the next camera
     * or gallery result is drawn into it. Tapping it opens the camera-or-gallery dialog with this
     * fragment as listener, which routes btn_camera and btn_gallery back to onClick.
     */
    private void addPicView() {
        ImageView iv = new ImageView(mActivity);
        iv.setImageResource(R.drawable.add_pic);
        iv.setLayoutParams(params);
        ll_pics.addView(iv);
        mCurrentIv = iv;
        mCurrentIv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogManager.getInstance().showAddPicFromCameraAndGalleryDialog(mActivity, IssueTaskFragment.this);
            }
        });
    }

    /**
     * Sets up the shared title bar: a centre label with no drawables, a visible "发布" button on the
     * right kept in tv_right, and a hidden left button.
     */
    @Override
    public void setTitleData() {
        initTitleData();
        mActivity.findViewById(R.id.rl_top).setVisibility(View.VISIBLE);
        mActivity.findTextViewById(R.id.tv_center).setText("发布任务");
        mActivity.findTextViewById(R.id.tv_center).setCompoundDrawables(null, null, null, null);
        tv_right = mActivity.findTextViewById(R.id.tv_right);
        tv_right.setText("发布");
        tv_right.setVisibility(View.VISIBLE);
        mActivity.findImageButtonById(R.id.ib_left).setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    /**
     * Handles the form rows, the dialog's camera and gallery buttons, and the publish button in
     * the title bar.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_choose_type:// 选择类别
                startActivityForResult(new Intent(mActivity, ChooseTypeActivity.class), Constant.FOR_RESULT_CHOOSE_TYPE);
                break;
            case R.id.rl_accept_range:// 选择接单范围
                Intent intent = new Intent(mActivity, SchoolAddressActivity.class);
                intent.putExtra("isCanBack", true);
                startActivityForResult(intent, Constant.FOR_RESULT_ACCEPT_RANGE);
                break;
            case R.id.rl_start_time:
                // The listener is set right after the popup is shown, and its choice fills only
                // the start-time fields and label.
                PickerUtils startPicker = PickerUtils.getInstance();
                startPicker.showTimePop(ll_layout);
                startPicker.setOnOptionClickListener(new PickerUtils.OnOptionClickListener() {
                    @Override
                    public void onOptionOk(int op1, int op2) {
                    }

                    @Override
                    public void onOptionOk(String op1, String op2, String op3, String op4, String op5) {
                        // The five picked parts are joined with no separators and parsed with a
                        // pattern that carries unit characters, so the joined text has to contain
                        // 年, 月, 日, 时 and 分 from the parts themselves. The millis go to
                        // mStartTimeLong, and a "yyyy-MM-dd HH:mm:ss" copy goes to mStartTime for
                        // the request.
                        String time = op1 + op2 + op3 + op4 + op5;
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分");
                        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            Date parse = sdf.parse(time);
                            mStartTimeLong = parse.getTime();
                            mStartTime = sdf2.format(new Date(mStartTimeLong));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // The label puts two spaces between the date parts and the time parts.
                        tv_start_time.setText(op1 + op2 + op3 + "  " + op4 + op5);
                    }

                    @Override
                    public void onOptionOk(int position) {
                    }
                });
                break;
            case R.id.rl_end_time:
                PickerUtils endPicker = PickerUtils.getInstance();
                endPicker.showTimePop(ll_layout);
                endPicker.setOnOptionClickListener(new PickerUtils.OnOptionClickListener() {
                    @Override
                    public void onOptionOk(int op1, int op2) {
                    }

                    @Override
                    public void onOptionOk(String op1, String op2, String op3, String op4, String op5) {
                        // Same parsing as the start picker, writing into mEndTimeLong and mEndTime
                        // instead.
                        String time = op1 + op2 + op3 + op4 + op5;
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分");
                        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            Date parse = sdf.parse(time);
                            mEndTimeLong = parse.getTime();
                            mEndTime = sdf2.format(new Date(mEndTimeLong));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        tv_end_time.setText(op1 + op2 + op3 + "  " + op4 + op5);
                    }

                    @Override
                    public void onOptionOk(int position) {
                    }
                });
                break;
            // These two ids come from the add-picture dialog. The camera result comes back to
            // onActivityResult under CAMERA_CODE.
            case R.id.btn_camera:
                DialogManager.getInstance().disMissDialog();
                // 激活相机
                Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                startActivityForResult(getImageByCamera, Constant.CAMERA_CODE);
                break;
            case R.id.btn_gallery:// 打开相册的dialog
                DialogManager.getInstance().disMissDialog();
                // 激活系统图库，选择一张图片
                Intent getImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(getImage, Constant.IMAGE_CODE);
                DialogManager.getInstance().disMissDialog();
                break;
            // Publish runs each check in screen order: title, reward, types, range, person count,
            // description, images, start, end and time gap. The first failure shows a toast and
            // returns without sending.
            case R.id.tv_right:
                // 标题
                String title = et_title.getText().toString().trim();
                // 是否收费
                String reward = "";
                String personNumber = "";
                // pn stays 1 for a single-taker task and is the multiplier for the payment amount.
                int pn = 1;
                if (TextUtils.isEmpty(title)) {
                    ToastUtil.showLong(mActivity, "请填写标题");
                    return;
                }
                // The reward is read and checked only for a paid task; for a free task reward
                // stays empty.
                if (rg_fee.getCheckedRadioButtonId() == R.id.rb_fee) {
                    reward = et_offer_reward.getText().toString().trim();
                    if (TextUtils.isEmpty(reward)) {
                        ToastUtil.showLong(mActivity, "请填写悬赏金额");
                        return;
                    } else {
                        if (!Util.checkPositiveInteger(reward)) {
                            ToastUtil.showLong(mActivity, "悬赏金额应为正整数");
                            return;
                        }
                    }
                }
                // 类别
                if (ll_types.getChildCount() == 0) {
                    ToastUtil.showLong(mActivity, "请选择类别");
                    return;
                }
                // 接单范围
                String university = tv_accept_range.getText().toString().trim();
                if (TextUtils.isEmpty(university)) {
                    ToastUtil.showLong(mActivity, "请选择接单范围");
                    return;
                }
                // 是否单人
                if (rg_accept_number.getCheckedRadioButtonId() == R.id.rb_multi) {
                    personNumber = et_person_number.getText().toString().trim();
                    if (TextUtils.isEmpty(personNumber)) {
                        ToastUtil.showLong(mActivity, "请填写任务人数");
                        return;
                    } else {
                        if (!Util.checkPositiveInteger(personNumber)) {
                            ToastUtil.showLong(mActivity, "任务人数应为正整数");
                            return;
                        }
                        // Util.checkPositiveInteger has passed before this parseInt. A multi-taker
                        // task must name at least 2 people.
                        pn = Integer.parseInt(personNumber);
                        if (pn == 1) {
                            ToastUtil.showLong(mActivity, "任务人数应大于1人");
                            return;
                        }
                    }
                }

                // 描述
                String taskDesc = et_task_desc.getText().toString().trim();
                if (TextUtils.isEmpty(taskDesc)) {
                    ToastUtil.showLong(mActivity, "请填写任务描述");
                    return;
                } else if (taskDesc.length() < 10 || taskDesc.length() > 500) {
                    ToastUtil.showLong(mActivity, "描述字数应在10-500之间");
                    return;
                }
                // 图片
                if (files.size() == 0) {
                    ToastUtil.showLong(mActivity, "请至少上传一张图片");
                    return;
                }
                // 开始时间
                if (TextUtils.isEmpty(mStartTime)) {
                    ToastUtil.showLong(mActivity, "请选择开始时间");
                    return;
                }
                // 结束时间
                if (TextUtils.isEmpty(mEndTime)) {
                    ToastUtil.showLong(mActivity, "请选择结束时间");
                    return;
                }
                // 结束时间要比开始时间晚一分钟以上
                if (mStartTimeLong + 60 * 1000 >= mEndTimeLong) {
                    ToastUtil.showLong(mActivity, "请选择正确的开始时间和结束时间");
                    return;
                }

                // 发布任务
                Map<String, String> map = new LinkedHashMap<String, String>();

                map.put("userkey", myApp.getLoginUser().userkey);

                // amount is the sum the payment screen receives in done: the reward times the
                // number of people, so 20 for 3 takers gives 60. The server itself gets the
                // per-person reward string, not this product.
                if (rg_fee.getCheckedRadioButtonId() == R.id.rb_fee) {
                    if (Integer.parseInt(et_offer_reward.getText().toString()) > MAX_MARK) {
                        amount = MAX_MARK * Integer.parseInt(personNumber);
                    } else {
                        amount = Integer.parseInt(reward) * pn;
                    }
                    map.put("amount", "" + reward);
                } else {
                    map.put("amount", "0");
                }

                map.put("startDate", mStartTime);
                map.put("endDate", mEndTime);
                map.put("instructions", taskDesc);
                // taskCount is "1" for a single taker. For several takers the entered count is
                // sent, capped at 999.
                if (rg_accept_number.getCheckedRadioButtonId() == R.id.rb_single) {
                    map.put("taskCount", "1");
                } else {
                    if (Integer.parseInt(personNumber) > MAX_PERSON_NUMBER) {
                        map.put("taskCount", MAX_PERSON_NUMBER + "");
                    } else {
                        map.put("taskCount", personNumber);
                    }
                }
                map.put("taskName", title);
                map.put("region", selectedUniversity.uvId);
                // charge "2" marks a paid task and "1" a free one.
                if (rg_fee.getCheckedRadioButtonId() == R.id.rb_fee) {
                    map.put("charge", "2");
                } else {
                    map.put("charge", "1");
                }
                map.put("taskType", selectedType.toString());
                // The part names follow the number of files: three files give logo, image1 and
                // image2, and five give every name up to image4.
                List<String> fileNames = new ArrayList<String>();
                if (files != null && 1 <= files.size()) {
                    fileNames.add("logo");
                }
                if (files != null && 2 <= files.size()) {
                    fileNames.add("image1");
                }
                if (files != null && 3 <= files.size()) {
                    fileNames.add("image2");
                }
                if (files != null && 4 <= files.size()) {
                    fileNames.add("image3");
                }
                if (files != null && 5 <= files.size()) {
                    fileNames.add("image4");
                }

                // Sends the fields and the images in one request. The reply comes back through
                // done under ConstantKeys.ISSUE_TASK.
                httpRequest.postFiles("https://server.example/app/task/saveIndTask.json", this, fileNames, files, map, ConstantKeys.ISSUE_TASK, true);
                break;
            default:
                break;
        }
    }

    /**
     * Total payment for the last publish, set in onClick and read in done when the task is paid.
     */
    private int amount;

    /**
     * Handles the publish reply. The paid-or-free branch reads the fee radio when the reply
     * arrives, not when the request was built.
     */
    @Override
    public void done(String message, int requestCode, String content) {
        switch (requestCode) {
            case ConstantKeys.ISSUE_TASK:
                try {
                    // The reply must hold taskId and orderNo. If either is missing, the
                    // JSONException skips both the navigation and the reset, so the form stays
                    // filled.
                    JSONObject obj = new JSONObject(content);
                    String taskId = obj.getString("taskId");
                    String orderNo = obj.getString("orderNo");
                    if (rg_fee.getCheckedRadioButtonId() == R.id.rb_fee) {
                        Intent intent = new Intent(mActivity, PayWayActivity.class);
                        intent.putExtra("taskId", taskId);
                        intent.putExtra("orderNo", orderNo);
                        intent.putExtra("money", amount);
                        startActivity(intent);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("taskTypeId", taskId);
                        bundle.putString("orderNo", orderNo);
                        openActivity(IssueSuccessActivity.class, bundle);
                    }
                    // 发布成功后恢复发布任务页面的数据
                    et_title.setText("");
                    et_offer_reward.setText("");
                    // The radio choices, selectedType and selectedUniversity keep their values.
                    // The cleared chips and range label mean types and range must be chosen again
                    // before the next publish.
                    ll_types.removeAllViews();
                    tv_accept_range.setText("");
                    et_person_number.setText("");
                    et_task_desc.setText("");
                    tv_start_time.setText("");
                    tv_end_time.setText("");
                    // Nulling the time strings makes the start and end checks fail until new times
                    // are picked.
                    mStartTime = mEndTime = null;
                    mStartTimeLong = mEndTimeLong = 0;
                    // Rebuilds the image row as a single empty slot and empties files, so the next
                    // task starts with no images.
                    ll_pics.removeAllViews();
                    addPicView();
                    files.clear();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Handles four kinds of result. Every branch requires non-null data, so a picker that returns
     * no intent changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Constant.IMAGE_CODE == requestCode && data != null) {
            Uri uri = data.getData();
            ContentResolver cr = this.getActivity().getContentResolver();
            // The DATA column gives a file path for the picked image. If the cursor has no row,
            // mPath keeps the previous path.
            Cursor c = cr.query(uri, null, null, null, null);
            if (c.moveToNext()) {
                mPath = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            c.close();
            Bitmap getimage = BitmapUtil.getimage(mPath);
            mCurrentIv.setImageBitmap(getimage);
            Random random = new Random();
            // The compressed bitmap is written under the external storage root as "img" plus a
            // random number below 10000, and that file is what gets uploaded.
            File file = FileUtil.saveBitmapToFile(getimage, Environment.getExternalStorageDirectory().getPath(), "img" + random.nextInt(10000) + ".jpg");
            // With five files held, the last one is swapped out. Once five slots exist no new slot
            // is added and mCurrentIv stays on the fifth, so a sixth pick redraws slot five and
            // replaces files[4].
            if (files.size() == 5) files.remove(4);
            files.add(file);
            // Slots grow up to five. Each pick fills mCurrentIv, and while fewer than five views
            // exist a new empty slot is appended and becomes the next target.
            if (ll_pics.getChildCount() < 5) {
                addPicView();
            }
        } else if (data != null && Constant.CAMERA_CODE == requestCode) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // The camera result carries a bitmap under "data" in its extras, which
                // BitmapUtil.comp compresses before it is shown and saved. File names here use a
                // random number below 1000.
                Bitmap bm = (Bitmap) bundle.get("data");

                Bitmap getimage = BitmapUtil.comp(bm);

                mCurrentIv.setImageBitmap(getimage);
                Random random = new Random();
                File file = FileUtil.saveBitmapToFile(getimage, Environment.getExternalStorageDirectory().getPath(), "img" + random.nextInt(1000) + ".jpg");
                if (files.size() == 5) files.remove(4);
                files.add(file);
                if (ll_pics.getChildCount() < 5) {
                    addPicView();
                }
            }
        } else if (Constant.FOR_RESULT_CHOOSE_TYPE == requestCode && data != null) {
            // 获得选择的类别
            ArrayList<TaskType> types = (ArrayList<TaskType>) data.getSerializableExtra("type");
            // One layout is shared by every type chip: wrap content with a 10dp gap on the right.
            typeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            typeParams.rightMargin = DensityUtils.dp2px(10);

            // The ids are joined with commas and no trailing comma, so ids 3, 7 and 9 give
            // "3,7,9". The chips are rebuilt from scratch, so a new selection replaces the earlier
            // one instead of adding to it.
            selectedType = new StringBuilder();
            ll_types.removeAllViews();
            for (int i = 0; i < types.size(); i++) {
                TextView tv = new TextView(mActivity);
                tv.setBackgroundResource(R.drawable.shape_gray_sliod);
                tv.setPadding(DensityUtils.dp2px(15), DensityUtils.dp2px(6), DensityUtils.dp2px(15), DensityUtils.dp2px(6));
                tv.setTextColor(Color.BLACK);
                tv.setText(types.get(i).typeName);
                tv.setLayoutParams(typeParams);
                if (i < types.size() - 1) {
                    selectedType.append(types.get(i).id + ",");
                } else {
                    selectedType.append(types.get(i).id);
                }
                ll_types.addView(tv);
            }
        } else if (Constant.FOR_RESULT_ACCEPT_RANGE == requestCode && data != null) {
            // Only the name is shown here; uvId is read when publishing.
            selectedUniversity = (University) data.getSerializableExtra("university");
            tv_accept_range.setText(selectedUniversity.uvName);
        }
    }

    private LinearLayout.LayoutParams typeParams;

    /**
     * Keeps the form in step with the radio groups: free hides the reward row, and multi enables
     * the person field. The publish checks read the radios, not visibility, so a hidden reward is
     * skipped.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group == rg_fee) {
            if (checkedId == R.id.rb_free) {// 任务免费
                rl_offer_reward.setVisibility(View.GONE);
            } else if (checkedId == R.id.rb_fee) {// 任务收费
                rl_offer_reward.setVisibility(View.VISIBLE);
            }
        } else if (group == rg_accept_number) {
            if (checkedId == R.id.rb_single) {
                et_person_number.setEnabled(false);
            } else if (checkedId == R.id.rb_multi) {
                et_person_number.setEnabled(true);
            }
        }
    }

}
