// Stand-in for the WeChat share SDK: only what the app calls.
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {

    public static class Req {
        /** to a friend */
        public static final int WXSceneSession = 0;
        /** to the friends' circle */
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
