/*
 * Shows a task's questionnaire one page at a time and submits the chosen answers. onCreate fills
 * the header from the CompanyTask extra and requests page 1. done() parses each page into the
 * shared questionList, which MyQuestionTaskAdapter renders as radio-button or checkbox rows, and
 * onLoadMore requests the next page. Answer taps write into each Question.Answer's isCheck flag,
 * so the model holds the selection, not the views. The footer finish button reads those flags
 * back, builds one answer string and posts it, and a successful submit closes the screen after a
 * delay.
 */
package com.bm.xiaoyuan.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bm.xiaoyuan.R;
import com.bm.xiaoyuan.app.ConstantKeys;
import com.bm.xiaoyuan.base.BaseCommonAdapter;
import com.bm.xiaoyuan.base.BaseFragmentActivity;
import com.bm.xiaoyuan.base.ViewHolder;
import com.bm.xiaoyuan.bean.CompanyTask;
import com.bm.xiaoyuan.bean.Question;
import com.bm.xiaoyuan.util.DensityUtils;
import com.bm.xiaoyuan.util.ToastUtil;
import com.bm.xiaoyuan.widget.XListView;
import com.bm.xiaoyuan.widget.dialog.DialogManager;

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

public class QuestionTaskActivity extends BaseFragmentActivity implements View.OnClickListener, XListView.IXListViewListener {
    private XListView slv_listview;
    private Button btn_finish;

    private View footerView;
    /**
     * Every loaded question in page order. done() appends to it, and both the adapter and the
     * submit loop read it by position, so row index i is question number i+1.
     */
    private List<Question> questionList;
    private MyQuestionTaskAdapter adapter;
    /**
     * Layout params shared by every generated radio button (params) and checkbox (params1). Both
     * are built once in onCreate with a 5 dp left margin.
     */
    private RadioGroup.LayoutParams params;
    private LinearLayout.LayoutParams params1;
    private String taskId;

    private TextView tv_name;
    private TextView tv_time;
    private TextView tv_person;
    private TextView tv_price;
    /**
     * 1-based page number sent as pageno. onLoadMore increments it before each request, and done()
     * compares it with totalPage to decide whether more pages remain.
     */
    private int currentPage = 1;
    /**
     * Set from totalSize in each first-page response and used as the denominator of every
     * question's number label.
     */
    private int totalQuestions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView(R.layout.activity_question_task);
        setTitleName("问题任务详情");
        // getExtras() must be non-null because taskId is read from it unconditionally. The
        // CompanyTask extra may be absent, in which case the header views keep their layout text.
        taskId = getIntent().getExtras().getString("taskId");
        CompanyTask companyTask = (CompanyTask) getIntent().getExtras().getSerializable("companyTask");
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_person = (TextView) findViewById(R.id.tv_person);
        tv_price = (TextView) findViewById(R.id.tv_price);
        slv_listview = (XListView) findViewById(R.id.slv_listview);
        // Only bottom loading is used; pulling down to refresh is switched off.
        slv_listview.setPullRefreshEnable(false);
        slv_listview.setXListViewListener(this);
        slv_listview.setRefreshTime(getTime());
        if (companyTask != null) {
            tv_name.setText(companyTask.taskName);
            tv_time.setText("发布时间：" + companyTask.createDate);
            tv_person.setText("发布人：" + companyTask.companyName);
            tv_price.setText(companyTask.money);
        }

        questionList = new ArrayList<>();
        params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = DensityUtils.dp2px(5);
        params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params1.leftMargin = DensityUtils.dp2px(5);

        // The finish button sits in a list footer, so it follows the last loaded question. done()
        // makes it visible only once it decides no further page is pending.
        footerView = View.inflate(this, R.layout.layout_question_footer, null);
        btn_finish = (Button) footerView.findViewById(R.id.btn_finish);
        btn_finish.setOnClickListener(this);
        slv_listview.addFooterView(footerView);
        footerView.setOnClickListener(this);

        initData();

    }

    /**
     * Requests page currentPage, which is 1 at startup, for this task. The response comes back
     * through done() tagged OBTAIN_QUESTION_TASK.
     */
    private void initData() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("taskId", taskId);
        params.put("userkey", myApp.getLoginUser().userkey);
        params.put("pageno", currentPage + "");
        httpRequest.postMap("https://server.sample-app.example/app/task/getQuestionTask.json", this, params, ConstantKeys.OBTAIN_QUESTION_TASK, true);
    }

    @Override
    public void done(String message, int flag, String msg) {
        switch (flag) {
            case ConstantKeys.OBTAIN_QUESTION_TASK://初始化问题任务数据
                try {
                    JSONObject jb = new JSONObject(msg);
                    // When currentPage equals totalPage (for example a single-page task), the
                    // finish button shows and loading stops. Otherwise, say on page 1 of 3, the
                    // button stays INVISIBLE but keeps its space, and scrolling to the bottom
                    // triggers onLoadMore.
                    int totalPage = jb.getInt("totalPage");
                    int totalSize = jb.getInt("totalSize");
                    totalQuestions = totalSize;
                    if (currentPage == totalPage) {
                        btn_finish.setVisibility(View.VISIBLE);
                        slv_listview.setPullLoadEnable(false);
                        slv_listview.setAutoLoadEnable(false);
                    } else {
                        btn_finish.setVisibility(View.INVISIBLE);
                        slv_listview.setPullLoadEnable(true);
                        slv_listview.setAutoLoadEnable(true);
                    }

                    // Each array element is taken back as a JSON string and parsed by Gson into a
                    // Question, which is appended to questionList.
                    JSONArray jsonArray = jb.getJSONArray("questions");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Question question = gson.fromJson(jsonArray.getString(i), Question.class);
                        questionList.add(question);
                    }
                    // The adapter is created on the first successful response. After that it is
                    // only notified, because it wraps the same questionList instance.
                    if (adapter == null) {
                        adapter = new MyQuestionTaskAdapter(this, questionList, R.layout.layout_question_multi_choose);
                        slv_listview.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                        if (slv_listview.isLodingMore()) {
                            slv_listview.stopLoadMore();
                            slv_listview.setRefreshTime(getTime());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case ConstantKeys.SUBMIT_QUESTION_TASK://完成任务
                DialogManager.getInstance().showTextDialog(this, "您的答案已经提交，审核后赏金将发放到您的账户");
                // The confirmation dialog stays up for 4.5 seconds before finish() closes the
                // screen. The Handler posts to the looper of the thread that runs done().
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        QuestionTaskActivity.this.finish();
                    }
                }, 4500);
                break;
            case ConstantKeys.OBTAIN_QUESTION_TASK_LOAD_MORE://加载更多
                try {
                    JSONObject jb = new JSONObject(msg);
                    // Load-more responses do not re-check totalPage. The finish button appears
                    // here only if a requested page comes back with an empty questions array. For
                    // example, after pages 2 and 3 of three are appended, an empty page 4 triggers
                    // setNoData.
                    JSONArray jsonArray = jb.getJSONArray("questions");
                    if (jsonArray.length() == 0) {
                        //没有更多了
                        slv_listview.setNoData();
                        btn_finish.setVisibility(View.VISIBLE);
                    } else {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Question question = gson.fromJson(jsonArray.getString(i), Question.class);
                            questionList.add(question);
                        }
                        adapter.notifyDataSetChanged();
                        if (slv_listview.isLodingMore()) {
                            slv_listview.stopLoadMore();
                            slv_listview.setRefreshTime(getTime());
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Advances currentPage, then sends the same request as initData under
     * OBTAIN_QUESTION_TASK_LOAD_MORE, so done() appends the results without re-evaluating
     * totalPage.
     */
    @Override
    public void onLoadMore() {
        currentPage++;
        Map<String, String> params = new LinkedHashMap<>();
        params.put("taskId", taskId);
        params.put("userkey", myApp.getLoginUser().userkey);
        params.put("pageno", currentPage + "");
        httpRequest.postMap("https://server.sample-app.example/app/task/getQuestionTask.json", this, params, ConstantKeys.OBTAIN_QUESTION_TASK_LOAD_MORE, true);
    }

    /**
     * Binds one question per row and rebuilds its answer views on every bind. Selection is read
     * from and written to the Question.Answer objects, so recycled rows redraw with the right
     * choices.
     */
    class MyQuestionTaskAdapter extends BaseCommonAdapter {

        public MyQuestionTaskAdapter(Context context, List mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void convert(final ViewHolder helper, Object item, final int position) {
            // The question is looked up by position in questionList, not taken from item.
            final Question question = questionList.get(position);
            TextView tv_quanstion_name = (TextView) helper.getView(R.id.tv_quanstion_name);
            final RadioGroup rg_radioGroup = (RadioGroup) helper.getView(R.id.rg_radioGroup);
            final LinearLayout ll_checkboxs = (LinearLayout) helper.getView(R.id.ll_checkboxs);
            // Prefixes the content with a red counter, position+1 over totalQuestions. For
            // example, the first of 12 questions reads 1/12.
            tv_quanstion_name.setText(Html.fromHtml("<font color=\"#E6112F\">" + (position + 1) + "/" + totalQuestions + "</font>" + question.content));
            // Rows are recycled, so the answer views from the previous binding are removed before
            // new ones are added.
            ll_checkboxs.removeAllViews();
            rg_radioGroup.removeAllViews();
            // Type 1 builds radio buttons and type 3 builds checkboxes. For any other type, both
            // containers stay empty and keep whatever visibility an earlier binding gave them.
            if (question.type == 1) {
                //单选
                rg_radioGroup.setVisibility(View.VISIBLE);
                ll_checkboxs.setVisibility(View.INVISIBLE);
                for (int j = 0; j < question.answers.size(); j++) {
                    RadioButton rb = new RadioButton(QuestionTaskActivity.this);
                    rb.setText(question.answers.get(j).desc);
                    rb.setLayoutParams(params);
                    // The selector is drawn as a left compound drawable and the stock indicator is
                    // replaced with a transparent one, so the selector acts as the check mark.
                    Drawable drawable = getResources().getDrawable(R.drawable.selector_checkbox);
                    rb.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    rb.setCompoundDrawablePadding(DensityUtils.dp2px(5));
                    rb.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
                    rb.setTextColor(getResources().getColor(R.color.gray_deep));
                    // The checked state comes from the model, so a rebuilt row shows the stored
                    // choice.
                    rb.setChecked(question.answers.get(j).isCheck);
                    rg_radioGroup.addView(rb);
                    final int finalJ = j;
                    rb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The group was just filled with one button per answer, so child i
                            // matches answers index i. Every flag and button is cleared, the
                            // clicked answer is marked, and notifyDataSetChanged rebuilds the rows
                            // so exactly one answer stays checked.
                            for (int i = 0; i < rg_radioGroup.getChildCount(); i++) {
                                question.answers.get(i).isCheck = false;
                                RadioButton rb = (RadioButton) rg_radioGroup.getChildAt(i);
                                rb.setChecked(false);
                            }
                            question.answers.get(finalJ).isCheck = true;
                            notifyDataSetChanged();
                        }
                    });
                }
            } else if (question.type == 3) {
                //多选
                rg_radioGroup.setVisibility(View.INVISIBLE);
                ll_checkboxs.setVisibility(View.VISIBLE);
                for (int j = 0; j < question.answers.size(); j++) {
                    CheckBox rb = new CheckBox(QuestionTaskActivity.this);
                    rb.setText(question.answers.get(j).desc);
                    rb.setLayoutParams(params1);
                    Drawable drawable = getResources().getDrawable(R.drawable.selector_checkbox);
                    rb.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    rb.setCompoundDrawablePadding(DensityUtils.dp2px(5));
                    rb.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
                    rb.setTextColor(getResources().getColor(R.color.gray_deep));
                    rb.setChecked(question.answers.get(j).isCheck);
                    ll_checkboxs.addView(rb);
                    final int finalJ = j;
                    rb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Mirrors the checkbox's new state into its answer flag. No redraw is
                            // needed because the view already shows that state.
                            question.answers.get(finalJ).isCheck = ((CheckBox) v).isChecked();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_finish:
                // Builds chooseAnswer as questionId-answerIds, joining answer ids with # and
                // questions with commas. For example, question 7 with answers 3 and 5 checked and
                // question 9 with answer 2 gives 7-3#5,9-2. Only questions loaded so far are
                // included.
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < questionList.size(); i++) {
                    boolean hasAnswer = false;
                    Question question = questionList.get(i);
                    StringBuilder sbAnswers = new StringBuilder();
                    for (int j = 0; j < question.answers.size(); j++) {
                        Question.Answer answer = question.answers.get(j);
                        if (answer.isCheck) {
                            sbAnswers.append(question.answers.get(j).id + "#");
                            hasAnswer = true;
                        }
                    }

                    //问答题
                    if (question.flag == 1) {
                        // A flag 1 question counts as answered even with nothing checked; it then
                        // contributes its id followed by a bare dash.
                        hasAnswer = true;
                    }

                    if (!hasAnswer) {
                        // Stops at the first unanswered question, names it by its 1-based number,
                        // and sends nothing.
                        ToastUtil.showLong(this, "请回答第" + (i + 1) + "题");
                        return;
                    }

                    // The last question gets no trailing comma.
                    if (i == questionList.size() - 1) {
                        // Drops the trailing #. Math.max keeps the end index at 0 when sbAnswers
                        // is empty, so substring never goes negative.
                        sb.append(question.id + "-" + sbAnswers.toString().substring(0, Math.max(0, sbAnswers.toString().length() - 1)));
                    } else {
                        sb.append(question.id + "-" + sbAnswers.toString().substring(0, Math.max(0, sbAnswers.toString().length() - 1)) + ",");
                    }
                }

                Map<String, String> params = new LinkedHashMap<>();
                params.put("taskId", taskId);
                params.put("userkey", myApp.getLoginUser().userkey);
                params.put("chooseAnswer", sb.toString());
                httpRequest.postMap("https://server.sample-app.example/app/task/submitQuestionTask.json", this, params, ConstantKeys.SUBMIT_QUESTION_TASK, true);
                break;
        }
    }

    /**
     * Timestamp for the list's last-update label, in month-day hour:minute form.
     */
    private String getTime() {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }
}
