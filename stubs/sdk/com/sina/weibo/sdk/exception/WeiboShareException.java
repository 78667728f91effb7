// Stand-in for the Weibo share SDK: only what the app calls.
package com.sina.weibo.sdk.exception;

public class WeiboShareException extends Exception {
}
