// Stand-in for the Weibo share SDK: only what the app calls.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

    public int errCode;
    public String errMsg;
}
