// Stand-in for the WeChat share SDK: only what the app calls. Nothing is sent anywhere.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {

    boolean sendReq(SendMessageToWX.Req req);
}
