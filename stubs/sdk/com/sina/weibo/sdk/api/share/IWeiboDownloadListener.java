// Stand-in for the Weibo share SDK: only what the app calls.
package com.sina.weibo.sdk.api.share;

public interface IWeiboDownloadListener {

    void onCancel();
}
