/*
 * Shows and edits the logged-in user's profile. On creation it binds the views and posts two
 * requests keyed by the user's userkey: one for the class list and one for the profile. done fills
 * the class picker lists and the form from the replies. The birthday, class and school pickers and
 * the camera or gallery pictures change the form and set the isClass, isUniversity and isPicture
 * flags. Back, from the title button or the key, runs updateMessage, which posts the form only
 * when it differs from the loaded profile; the screen closes when that reply arrives, or at once
 * when nothing changed.
 */
package com.bm.xiaoyuan.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.app.Constant;
import com.bm.xiaoyuan.app.ConstantKeys;
import com.bm.xiaoyuan.base.BaseFragmentActivity;
import com.bm.xiaoyuan.bean.Grade;
import com.bm.xiaoyuan.bean.PersonMessage;
import com.bm.xiaoyuan.bean.University;
import com.bm.xiaoyuan.util.BitmapUtil;
import com.bm.xiaoyuan.util.FileUtil;
import com.bm.xiaoyuan.util.ToastUtil;
import com.bm.xiaoyuan.util.imagecache.BirthdayUtils;
import com.bm.xiaoyuan.util.imagecache.PickerUtils;
import com.bm.xiaoyuan.widget.RoundImageView;
import com.bm.xiaoyuan.widget.dialog.DialogManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改个人资料
 */
public class PersonInfoActivity extends BaseFragmentActivity implements View.OnClickListener {

    private RoundImageView iv_logo;
    private EditText tv_nickname, tv_name;
    private RadioGroup rg_gender;
    private RadioButton rb_male, rb_female;
    /**
     * New portrait files, added one per picture taken or picked; updateMessage uploads them under
     * the name "logo".
     */
    private List<File> files;
    /**
     * Path of the last gallery image, read from MediaStore; it is kept between picks.
     */
    private String mPath;
    private Bitmap bm;
    private TextView tv_birthday, tv_class, tv_universityId;
    private Bundle bundle;
    private PersonMessage personMessage;
    /**
     * mGradeList and mGradeNames are filled in the same loop, so a picker index into the names is
     * also the index of its Grade.
     */
    private List<Grade> mGradeList;
    private List<String> mGradeNames;
    /**
     * selectedUniversity and selectedGrade stay null until a pick. isUniversity and isClass record
     * that a pick was made, and updateMessage uses them to choose between the picked and the
     * loaded values.
     */
    private University selectedUniversity;
    private Grade selectedGrade;
    private boolean isClass = false;
    private boolean isUniversity = false;
    /**
     * Set once a new portrait is saved, so updateMessage submits even when every text field
     * matches the loaded profile.
     */
    private boolean isPicture = false;
    private LinearLayout ll_layout;
    /**
     * Set by updateMessage: true when a change was posted, so the screen waits for the 1029 reply
     * to close it, and also while a name field is empty.
     */
    private boolean isChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView(R.layout.activity_person_info);
        setTitleName("个人资料");
        // initView runs before request so the view fields are bound before any reply reaches done;
        // initView itself sends the class list request first.
        initView();
        RelativeLayout rl_portrait = (RelativeLayout) findViewById(R.id.rl_portrait);
        rl_portrait.setOnClickListener(this);
        tv_class.setOnClickListener(this);
        tv_universityId.setOnClickListener(this);
        tv_birthday.setOnClickListener(this);
        request();
    }

    public void request() {
        Map<String, String> params;
        // 获取个人资料
        params = new LinkedHashMap<String, String>();
        // The profile reply is handled in done under person_message.
        params.put("userkey", myApp.getLoginUser().userkey);
        httpRequest.postMap("https://server.campus.example/app/user/getUserInfo.json", this, params,
                ConstantKeys.person_message, false);
    }

    public void initView() {
        ib_left.setOnClickListener(this);
        bundle = getIntent().getExtras();
        iv_logo = (RoundImageView) findViewById(R.id.iv_logo);
        tv_nickname = (EditText) findViewById(R.id.tv_nickname);
        tv_name = (EditText) findViewById(R.id.tv_name);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        tv_class = (TextView) findViewById(R.id.tv_class);
        tv_universityId = (TextView) findViewById(R.id.tv_universityId);
        rg_gender = (RadioGroup) findViewById(R.id.rg_gender);
        rb_male = (RadioButton) findViewById(R.id.rb_male);
        rb_female = (RadioButton) findViewById(R.id.rb_female);
        ll_layout = (LinearLayout) findViewById(R.id.ll_layout);
        files = new ArrayList<File>();
        obtainGrades();
    }

    /**
     * Fetches the user's classes for the class picker; the reply is handled in done under
     * OBTAIN_GRADES.
     */
    private void obtainGrades() {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("userkey", myApp.getLoginUser().userkey);
        httpRequest.postMap("https://server.campus.example/app/user/getUserClassList.json", this, params,
                ConstantKeys.OBTAIN_GRADES, true);
    }

    @Override
    public void done(String message, int requestCode, String result) {
        // Each server reply is routed by the request code given when its request was posted.
        switch (requestCode) {
            case ConstantKeys.OBTAIN_GRADES:
                try {
                    // Each element of userClass is parsed by Gson into a Grade, and its className
                    // becomes the picker label at the same index.
                    JSONArray uCList = new JSONObject(result)
                            .getJSONArray("userClass");
                    mGradeList = new ArrayList<Grade>();
                    mGradeNames = new ArrayList<String>();
                    for (int i = 0; i < uCList.length(); i++) {
                        Grade grade = gson.fromJson(uCList.getString(i), Grade.class);
                        mGradeList.add(grade);
                        mGradeNames.add(grade.className);
                    }
                } catch (JSONException e) {
                    // If the failure happens before the lists are created, they keep their old
                    // values (null on the first reply); a failure inside the loop leaves the
                    // entries parsed so far.
                    e.printStackTrace();
                }
                break;
            case ConstantKeys.person_message:// 获取个人资料成功
                // The whole reply is mapped onto a PersonMessage, which updateMessage later uses
                // as the baseline for spotting edits.
                personMessage = gson.fromJson(result, PersonMessage.class);
                // 显示头像
                ImageLoader.getInstance().displayImage(personMessage.getLogo(),
                        iv_logo, myApp.options);
                tv_nickname.setText(personMessage.getNickName());
                tv_name.setText(personMessage.getName());
                if (TextUtils.isEmpty(personMessage.getBirthday())) {
                    tv_birthday.setText("请填写出生日期");
                } else {
                    tv_birthday.setText(personMessage.getBirthday());
                }
                tv_class.setText(personMessage.getUserClassName());
                tv_universityId.setText(personMessage.getUniversityName());
                // Any gender code other than "1" or "2" leaves both buttons as they were.
                if (("1").equals(personMessage.getGread())) { // 1性别为男
                    rb_male.setChecked(true);
                } else if (("2").equals(personMessage.getGread())) { // 2性别为女
                    rb_female.setChecked(true);
                }
                break;
            case ConstantKeys.alter_person:// 修改资料成功
                Intent intent = new Intent();
                // The update was accepted, so the screen closes with RESULT_CANCELED and an empty
                // intent.
                setResult(RESULT_CANCELED, intent);
                finish();
        }

    }


    public void updateMessage() {
        // Until the profile reply arrives, personMessage is null and nothing is checked or sent.
        // isChanged then keeps its value, which is false before the first call, so back closes the
        // screen.
        if (personMessage != null) {

            // When a name field is empty, the screen stays open: the back handlers finish only
            // when isChanged is false.
            isChanged = true;
            if (TextUtils.isEmpty(tv_nickname.getText().toString())) {
                ToastUtil.showLong(this, "请填写昵称");
            } else if (TextUtils.isEmpty(tv_name.getText().toString())) {
                ToastUtil.showLong(this, "请填写真实姓名");
            } else {
                Map<String, String> params = new LinkedHashMap<String, String>();
                params.put("userkey", myApp.getLoginUser().userkey);
                params.put("nickname", tv_nickname.getText().toString());
                params.put("name", tv_name.getText().toString());
                // With no stored birthday and none picked, the label holds the prompt set in done;
                // no birthday is sent then.
                if (!"请填写出生日期".equals(tv_birthday.getText().toString())) {
                    params.put("birthday", tv_birthday.getText().toString());
                }
                // With neither radio button checked, no gender is sent.
                if (rb_male.isChecked()) {
                    params.put("gender", "1");
                }
                if (rb_female.isChecked()) {
                    params.put("gender", "2");
                }
                // The university id must parse as an int, because it is also stored on myApp's
                // city object. Only a picked university updates the stored name as well.
                if (isUniversity) {
                    params.put("uid", selectedUniversity.uvId);
                    myApp.getCity().setUniversityId(Integer.parseInt(selectedUniversity.uvId));
                    myApp.getCity().setmUniversityName(selectedUniversity.uvName);
                } else {
                    params.put("uid", personMessage.getUniversityId());
                    myApp.getCity().setUniversityId(Integer.parseInt(personMessage.getUniversityId()));
                }
                if (isClass) {
                    params.put("uclass", selectedGrade.id);
                } else {
                    params.put("uclass", personMessage.getUserClassId());
                }
                List<String> fileNames = new ArrayList<String>();
                if (files != null) {
                    fileNames.add("logo");
                }

                // 资料无变化时不提交
                if (tv_nickname.getText().toString().equals(personMessage.getNickName()) && tv_name.getText().toString().equals(personMessage.getName()) && TextUtils.equals(params.get("birthday"), personMessage.getBirthday()) && TextUtils.equals(params.get("gender"), personMessage.getGread()) && TextUtils.equals(params.get("uclass"), personMessage.getUserClassId()) && params.get("uid").equals(personMessage.getUniversityId()) && !isPicture) {
                    isChanged = false;
                } else {
                    isChanged = true;
                }

                if (isChanged) {
                    // The reply comes back to done as alter_person, which closes the screen. Until
                    // then isChanged stays true, so back does not close it.
                    httpRequest.postFiles("https://server.campus.example/app/user/updateUserInfo.json", this, fileNames,
                            files, params, ConstantKeys.alter_person, true);
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_portrait:
                // This activity is passed as the dialog's click listener, so its camera and
                // gallery buttons land in the btn_camera and btn_gallery cases below.
                DialogManager.getInstance().showAddPicFromCameraAndGalleryDialog(this, this);
                break;
            case R.id.tv_birthday:
                final BirthdayUtils birthdayUtils = BirthdayUtils.getInstance();
                birthdayUtils.showTimePop(ll_layout);
                birthdayUtils.setOnOptionClickListener(new BirthdayUtils.OnOptionClickListener() {
                    @Override
                    public void onOptionOk(String year, String month, String day) {
                        // The date is built from the first 4, 2 and 2 characters of the parts, so
                        // each part must be at least that long. For example, a year starting
                        // "1995", a month starting "03" and a day starting "07" give 1995-03-07.
                        String birthday = year.substring(0, 4) + "-" + month.substring(0, 2) + "-" + day.substring(0, 2);
                        tv_birthday.setText(birthday);
                    }
                });
                break;
            case R.id.tv_class:
                final PickerUtils gradePicker = PickerUtils.getInstance();
                // Only the single-option callback is used. The popup's entries come from
                // mGradeNames, which the class list reply must already have filled.
                gradePicker.setOnOptionClickListener(new PickerUtils.OnOptionClickListener() {
                    @Override
                    public void onOptionOk(int i) {
                        // i indexes mGradeNames, which lines up with mGradeList, so the matching
                        // Grade is picked.
                        selectedGrade = mGradeList.get(i);
                        tv_class.setText(selectedGrade.className);
                        isClass = true;
                    }

                    @Override
                    public void onOptionOk(String year, String month, String day, String hour, String min) {

                    }

                    @Override
                    public void onOptionOk(int province, int city) {
                    }
                });
                gradePicker.showSinglePop(ll_layout, mGradeNames);
                break;
            case R.id.tv_universityId:
                Intent intent1;
                intent1 = new Intent(PersonInfoActivity.this,
                        SchoolAddressActivity.class);
                intent1.putExtra("isCanBack", true);
                intent1.putExtra("isFromPersonInfo", true);
                // The chosen school comes back in onActivityResult under request code 23.
                startActivityForResult(intent1, 23);
                break;
            case R.id.btn_camera:// 相机
                DialogManager.getInstance().disMissDialog();
                Intent cameraIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(cameraIntent, Constant.CAMERA_CODE);
                break;
            case R.id.btn_gallery:// 图库
                DialogManager.getInstance().disMissDialog();
                Intent albumIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The returned content URI is turned into a file path in onActivityResult.
                startActivityForResult(albumIntent, Constant.IMAGE_CODE);
                DialogManager.getInstance().disMissDialog();
                break;
            case R.id.ib_left:
                // The title back button behaves like the hardware back key and closes only when
                // nothing is posted or waiting.
                updateMessage();
                if (!isChanged) {
                    finish();
                }
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; a non-null data Intent is enough for the gallery branch.
        if (Constant.IMAGE_CODE == requestCode && data != null) { // 图库
            Uri uri = data.getData();
            Cursor cursor = getContentResolver().query(uri, null, null, null,
                    null);
            // If the query returns no cursor or no row, mPath keeps its earlier value.
            if (cursor != null && cursor.moveToNext()) {
                // The DATA column holds the image's file path, which BitmapUtil.getimage then
                // loads.
                mPath = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Images.Media.DATA));
            }
            Bitmap getimage = BitmapUtil.getimage(mPath);
            // With no path, or no picture at it, nothing changes.
            if (getimage != null) {
                iv_logo.setImageBitmap(getimage);
                // Every picture is saved as img.jpg in the external storage root, overwriting the
                // previous file, while another File entry is added to files.
                File f = FileUtil.saveBitmapToFile(getimage, Environment
                        .getExternalStorageDirectory().getPath(), "img.jpg");
                isPicture = true;
                files.add(f);
            }
        } else if (data != null && Constant.CAMERA_CODE == requestCode) { // 相机
            if (data == null) {
                finish();
            } else {
                Bundle extras = data.getExtras();
                // With no extras the activity closes without posting anything.
                if (extras == null) {
                    finish();
                } else {
                    // The "data" extra is the camera's bitmap; it goes through BitmapUtil.comp
                    // before it is shown and saved.
                    bm = (Bitmap) extras.get("data");
                    Bitmap getimage = BitmapUtil.comp(bm);
                    iv_logo.setImageBitmap(getimage);
                    File f = FileUtil.saveBitmapToFile(getimage, Environment
                            .getExternalStorageDirectory().getPath(), "img.jpg");
                    files.add(f);
                    isPicture = true;
                }
            }
        }
        // Any result for code 23 that carries data is taken as a school choice; its "university"
        // extra must be present, because uvName is read from it.
        if (23 == requestCode && data != null) {
            selectedUniversity = (University) data
                    .getSerializableExtra("university");
            tv_universityId.setText(selectedUniversity.uvName);
            isUniversity = true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs the same save-or-close logic as the title button. super is never called, and
        // false is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            updateMessage();
            if (!isChanged) {
                finish();
            }
        }
        return false;
    }

}
