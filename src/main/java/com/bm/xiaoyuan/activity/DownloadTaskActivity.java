/*
 * Shows a download task's app link, lets the user attach a screenshot from the gallery, and
 * submits it as proof. onCreate reads taskId from the intent and requests the task, and done
 * stores androidUrl and shows it. Tapping the link opens it with a VIEW intent. The add-picture
 * dialog's upload button launches the gallery picker, and onActivityResult resolves the picked
 * image to a file path, previews it and saves it as mFile. Submit uploads mFile with taskId and
 * the user key, and on success shows a notice and closes after 4.5 seconds.
 */
package com.bm.xiaoyuan.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.app.Constant;
import com.bm.xiaoyuan.app.ConstantKeys;
import com.bm.xiaoyuan.base.BaseFragmentActivity;
import com.bm.xiaoyuan.util.BitmapUtil;
import com.bm.xiaoyuan.util.FileUtil;
import com.bm.xiaoyuan.util.ToastUtil;
import com.bm.xiaoyuan.widget.dialog.DialogManager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载任务
 */
public class DownloadTaskActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ImageView iv_add_pic;
    private TextView tv_url;
    private String taskId;
    /**
     * Null until the task reply arrives, and taps on the link are ignored until then.
     */
    private String androidUrl;
    private String mPath;
    /**
     * Saved copy of the picked image, written as img.jpg under external storage; each pick
     * overwrites the same file, and submit is refused while this is null.
     */
    private File mFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView(R.layout.activity_download_task);
        taskId = this.getIntent().getExtras().getString("taskId");
        setTitleName("下载任务");
        iv_add_pic = (ImageView) findViewById(R.id.iv_add_pic);
        tv_url = (TextView) findViewById(R.id.tv_url);
        Button btn_submit = (Button) findViewById(R.id.btn_submit);
        iv_add_pic.setOnClickListener(this);
        tv_url.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        initData();
    }

    private void initData() {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("taskId", taskId);
        params.put("userkey", myApp.getLoginUser().userkey);
        // The reply is handled in done under OBTAIN_DOWNLOAD_TASK.
        httpRequest.postMap("https://server.example/tasks/task/getDowloadTask.json", this,
                params, ConstantKeys.OBTAIN_DOWNLOAD_TASK, true);
    }

    @Override
    public void done(String message, int requestCode, String response) {
        switch (requestCode) {
            case ConstantKeys.OBTAIN_DOWNLOAD_TASK:
                try {
                    JSONObject result = new JSONObject(response);
                    // If androidUrl is missing, JSONException is printed and the link stays null,
                    // so tapping it does nothing.
                    androidUrl = result.getString("androidUrl");
                    tv_url.setText(androidUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case ConstantKeys.SUBMIT_DOWNLOAD_TASK:
                DialogManager.getInstance().showTextDialog(this, "您的答案已提交，审核后赏金将发放到您的账户");
                // Closes the screen 4500 ms after the notice is shown, leaving time to read it.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        finish();
                    }
                }, 4500);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_url:
                if (androidUrl == null)
                    return;
                Intent intent = new Intent();
                // This action string is the standard VIEW action, so the system picks an app that
                // can open the URI.
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(androidUrl);
                intent.setData(content_url);
                startActivity(intent);
                break;
            case R.id.iv_add_pic:
                // This activity is passed as the dialog's click listener, so the dialog's
                // btn_upload click comes back into this switch.
                DialogManager.getInstance().showAddPicDialog(this, this);
                break;
            case R.id.btn_submit:
                if (mFile == null) {
                    ToastUtil.showLong(this, "请上传图片");
                    return;
                }
                Map<String, String> params = new LinkedHashMap<String, String>();
                params.put("taskId", taskId);
                params.put("userkey", myApp.getLoginUser().userkey);
                List<String> list = new ArrayList<String>();
                // "img" names the form field that carries the file part.
                list.add("img");
                httpRequest.postFile("https://server.example/tasks/task/submitDownloadTask.json", this,
                        list, mFile, params, ConstantKeys.SUBMIT_DOWNLOAD_TASK, true);
                break;
            case R.id.btn_upload:
                Intent pickIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickIntent, Constant.IMAGE_CODE);
                // The add-picture dialog is dismissed once the picker has been launched.
                DialogManager.getInstance().disMissDialog();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Constant.IMAGE_CODE == requestCode) {
            if (data != null) {
                Uri uri = data.getData();
                ContentResolver resolver = getContentResolver();
                Cursor cursor = resolver.query(uri, null, null, null, null);
                // Reads the MediaStore _data column, which holds the file path; if no row comes
                // back, mPath keeps its earlier value.
                if (cursor.moveToNext()) {
                    mPath = cursor.getString(cursor.getColumnIndex("_data"));
                }
                cursor.close();
                Bitmap bitmap = BitmapUtil.getimage(mPath);
                iv_add_pic.setImageBitmap(bitmap);
                // The loaded bitmap, not the original file, is what gets saved and later uploaded.
                mFile = FileUtil.saveBitmapToFile(bitmap,
                        Environment.getExternalStorageDirectory().getPath(), "img.jpg");
            }

        }
    }
}
