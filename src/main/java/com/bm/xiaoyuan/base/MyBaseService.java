/*
 * Wraps Volley for the app's HTTP calls. All instances share one static RequestQueue, while each
 * instance keeps its own Context for connectivity checks, toasts and a progress dialog. The public
 * postMap, getMap, postFile and postFiles overloads all route to three private senders. When
 * offline, each sender only toasts; otherwise it queues a request and parses the reply as JSON. A
 * status of 1 calls done with the message, the caller's what value and the whole JSON text; any
 * other status calls error with the message. The shorter overloads pass what as 0, and callers use
 * what to tell apart several requests that share one callback.
 */
package com.bm.xiaoyuan.base;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bm.volley.PostRequest;
import com.bm.volley.ServiceResponseCallback;
import com.bm.xiaoyuan.app.App;
import com.bm.xiaoyuan.https.MyMultipartRequest;
import com.bm.xiaoyuan.util.NetworkUtil;
import com.bm.xiaoyuan.util.ToastUtil;
import com.bm.xiaoyuan.widget.dialog.CustomProgress;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装volley请求类
 */
public class MyBaseService {
    /**
     * Created once when the class loads, from App.getInstance(), so the App instance must exist
     * before this class is first touched. Requests from every screen go through this single queue.
     */
    private static final RequestQueue requestQueue = Volley.newRequestQueue(App.getInstance()
            .getApplicationContext());
    //进度条
    private CustomProgress progressDg;
    //上下文
    private Context mContext;

    /**
     * 构造方法，传入上下文
     *
     * @param context 上下文
     */
    public MyBaseService(Context context) {
        mContext = context;
    }

    /**
     * POST请求
     *
     * @param api             地址
     * @param serviceResponse 回调函数
     * @param map             参数集合
     */
    public void postMap(final String api, final ServiceResponseCallback serviceResponse, Map<String, String> map, boolean showProgress) {
        // what is fixed at 0 here, so one callback cannot tell these replies apart from others
        // that also use 0.
        postJson(api, serviceResponse, map, 0, showProgress);
    }

    /**
     * POST请求
     *
     * @param api             地址
     * @param serviceResponse 回调函数
     * @param map             参数集合
     * @param what            区分 请求
     */
    public void postMap(final String api, final ServiceResponseCallback serviceResponse, Map<String, String> map, int what, boolean showProgress) {
        postJson(api, serviceResponse, map, what, showProgress);
    }

    /**
     * GET请求
     *
     * @param api             地址
     * @param serviceResponse 回调函数
     * @param map             参数集合
     */
    public void getMap(String api, final ServiceResponseCallback serviceResponse, Map<String, String> map) {
        // GET requests never show the progress dialog and also default what to 0.
        getJson(api, serviceResponse, map, 0);
    }

    public void getMap(String api, final ServiceResponseCallback serviceResponse, Map<String, String> map, int what) {
        getJson(api, serviceResponse, map, what);
    }

    /**
     * 上传单个文件
     *
     * @param api             地址
     * @param serviceResponse 回调函数
     * @param file            文件
     * @param map             参数集合
     */
    public void postFile(String api, final ServiceResponseCallback serviceResponse, List<String> fileNames, File file,
                         Map<String, String> map, int what, boolean showProgress) {
        // A null file yields an empty list, so the multipart request carries only the map fields.
        ArrayList<File> listFile = new ArrayList<>();
        if (file != null) {
            listFile.add(file);
        }
        postFileJson(api, serviceResponse, fileNames, listFile, map, what, showProgress);
    }

    /**
     * 上传多个文件
     *
     * @param fileNames       文件键值集合
     */
    public void postFiles(String api, final ServiceResponseCallback serviceResponse, List<String> fileNames,
                          List<File> files, Map<String, String> map, int what, boolean showProgress) {
        postFileJson(api, serviceResponse, fileNames, files, map, what, showProgress);
    }

    /**
     * POST 提交
     */
    private void postJson(String api, final ServiceResponseCallback serviceResponse, Map<String, String> map, final int what, final boolean showProgress) {
        // 判断网络连接
        if (!NetworkUtil.CheckConnection(mContext)) {
            // 网络未连接
            // 给提示
            ToastUtil.showLong(mContext, "网络不可用，请连接网络!");
        } else {
            // The dialog opens before the request is queued. Every listener that can end the
            // request must close it, or it stays on screen.
            if (showProgress) {
                showProgressDialog();
            }
            // 构造请求对象
            PostRequest postRequest = new PostRequest(api, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    if (showProgress) {
                        cancelProgressDialog();
                    }
                    try {
                        // If status is missing or not numeric, getInt throws JSONException. Only
                        // the stack trace is printed and neither done nor error is called. The
                        // dialog has already been closed by this point.
                        int status = jsonObject.getInt("status");
                        if (1 == status) {
                            // done receives the whole reply re-serialized as a string, so callers
                            // extract their data from it themselves, for example with the
                            // fragment's Gson.
                            serviceResponse.done(jsonObject.getString("message"), what, jsonObject.toString());
                        } else {
                            serviceResponse.error(jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // On a transport failure the caller's callback is never invoked, so a screen
                    // waiting on done or error gets no signal beyond this toast.
                    ToastUtil.showLong(mContext, "网络异常!");
                    if (showProgress) {
                        cancelProgressDialog();
                    }
                }
            }, map);
            requestQueue.add(postRequest);
        }
    }

    /**
     * GET 提交
     */
    private void getJson(String api, final ServiceResponseCallback serviceResponse, Map<String, String> map, final int what) {
        // 判断网络连接
        if (!NetworkUtil.CheckConnection(mContext)) {// 网络未连接
            // 给提示
            ToastUtil.showLong(mContext, "网络不可用，请连接网络!");
        } else {
            // 构造请求对象
            String url = getString(api, map);
            // The query string is built by getString, and no progress dialog is shown for GET.
            JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.GET, url,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                int status = jsonObject.getInt("status");
                                if (1 == status) {
                                    serviceResponse.done(jsonObject.getString("message"), what, jsonObject.toString());
                                } else {
                                    serviceResponse.error(jsonObject.getString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                // When this request fails, only the toast is shown, as for POST.
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    ToastUtil.showLong(mContext, "网络异常!");
                }
            });
            requestQueue.add(request);
        }
    }

    /**
     * POST 上传文件
     */
    private void postFileJson(String api, final ServiceResponseCallback serviceResponse, List<String> fileNames,
                              List<File> file, Map<String, String> map, final int what, final boolean showProgress) {
        // 判断网络连接
        if (!NetworkUtil.CheckConnection(mContext)) {
            // 网络未连接
            // 给提示
            ToastUtil.showLong(mContext, "网络不可用，请连接网络!");
        } else {
            if (showProgress) {
                showProgressDialog();
            }
            // 构造请求对象
            MyMultipartRequest multipartRequest = new MyMultipartRequest(api, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (showProgress) {
                        cancelProgressDialog();
                    }
                }
            }, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    if (showProgress) {
                        cancelProgressDialog();
                    }
                    try {
                        // MyMultipartRequest delivers the body as a String, so it is parsed here.
                        // Malformed text throws JSONException and is only printed.
                        JSONObject jsonObject = new JSONObject(s);
                        int status = jsonObject.getInt("status");
                        if (1 == status) {
                            serviceResponse.done(jsonObject.getString("message"), what, jsonObject.toString());
                        } else {
                            serviceResponse.error(jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, fileNames, file, map);
            // Sets a 50000 ms timeout with 0 retries and a backoff multiplier of 1.0, so a slow
            // upload is never resent automatically.
            multipartRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, 1.0f));
            requestQueue.add(multipartRequest);
        }
    }

    /**
     * 组装getString 请求
     */

    public static String getString(String sourceUrl, Map<String, String> params) {
        // Always appends "?", then one key=value& pair per map entry. Only the values are
        // URL-encoded as UTF-8, not the keys. For example, api/list with {page: "2"} becomes
        // api/list?page=2&, and a null or empty map gives api/list?.
        String urlStr = new String(sourceUrl);
        urlStr = urlStr + "?";
        if (params != null) {
            Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                try {
                    // Pairs appear in the map's own iteration order, and the trailing & is left in
                    // place.
                    urlStr = urlStr + entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "utf-8") + "&";
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return urlStr;
    }

    /**
     * 打开对话框
     */
    public void showProgressDialog() {
        // Opens a dialog only if none is showing, so overlapping requests share one dialog. The
        // first request to finish closes it for all of them.
        if (progressDg == null || !progressDg.isShowing()) {
            progressDg = CustomProgress.show(mContext, null, false, null);
        }
    }

    /**
     * 关闭对话框
     */
    public void cancelProgressDialog() {
        // Does nothing when no dialog exists or it is already closed, so the listeners can call it
        // unconditionally.
        if (progressDg != null && progressDg.isShowing()) {
            progressDg.cancel();
        }
    }
}
