// Stand-in for the Weibo share SDK: what both share requests have.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {

    public String transaction;
}
