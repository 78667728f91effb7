// Stand-in for the Weibo share SDK: only what the app calls. Every call returns the one
// shared StandInWeiboShareAPI, so a test reads what the app sent through it.
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class WeiboShareSDK {

    private static final StandInWeiboShareAPI api = new StandInWeiboShareAPI();

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        api.appKey = appKey;
        return api;
    }
}
