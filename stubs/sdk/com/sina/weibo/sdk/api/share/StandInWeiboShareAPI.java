// Stand-in for the Weibo share SDK: only what the app calls. It acts as an installed Weibo
// client that takes multi-messages; nothing is sent anywhere, the last request is kept in
// lastRequest for a test to read, and no client ever answers, so no response is handled.
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public class StandInWeiboShareAPI implements IWeiboShareAPI {

    public String appKey;
    public BaseRequest lastRequest;

    @Override
    public boolean isWeiboAppInstalled() {
        return true;
    }

    /**
     * Drops the listener, while the SDK calls it when the user cancels its download dialog.
     */
    @Override
    public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
    }

    @Override
    public boolean checkEnvironment(boolean showDownloadDialog) {
        return true;
    }

    @Override
    public boolean registerApp() {
        return true;
    }

    @Override
    public boolean isWeiboAppSupportAPI() {
        return true;
    }

    @Override
    public int getWeiboAppSupportAPI() {
        return 10351;
    }

    @Override
    public boolean sendRequest(BaseRequest request) {
        lastRequest = request;
        return true;
    }

    @Override
    public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
        return false;
    }
}
