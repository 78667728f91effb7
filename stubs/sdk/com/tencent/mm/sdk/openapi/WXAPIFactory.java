// Stand-in for the WeChat share SDK: only what the app calls. Every call returns the one
// shared StandInWXAPI, so a test reads what the app sent through it.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    private static final StandInWXAPI api = new StandInWXAPI();

    public static IWXAPI createWXAPI(Context context, String appId) {
        api.appId = appId;
        return api;
    }
}
