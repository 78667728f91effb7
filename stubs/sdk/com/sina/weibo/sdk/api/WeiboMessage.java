// Stand-in for the Weibo share SDK: only what the app calls.
package com.sina.weibo.sdk.api;

public class WeiboMessage {

    public WebpageObject mediaObject;
}
