// Stand-in for the WeChat share SDK: only what the app calls. Nothing is sent anywhere;
// the last request is kept in lastReq for a test to read.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class StandInWXAPI implements IWXAPI {

    public String appId;
    public SendMessageToWX.Req lastReq;

    @Override
    public boolean sendReq(SendMessageToWX.Req req) {
        // Always true, while the SDK's sendReq can return false when WeChat cannot take the
        // request.
        lastReq = req;
        return true;
    }
}
