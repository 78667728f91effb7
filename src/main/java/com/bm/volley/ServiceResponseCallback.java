package com.bm.volley;

/**
 * 网络请求回调
 */
public interface ServiceResponseCallback {
    /**
     * 请求成功：message、请求标识、完整的JSON文本
     */
    void done(String message, int what, String data_json);

    /**
     * 请求失败：服务器返回的message
     */
    void error(String error_json);
}
