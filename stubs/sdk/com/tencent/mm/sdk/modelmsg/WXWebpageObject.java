// Stand-in for the WeChat share SDK: only what the app calls.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {

    public String webpageUrl;
}
