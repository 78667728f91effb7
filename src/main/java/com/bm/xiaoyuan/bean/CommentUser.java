/*
 * The commenting user's logo and nickname, both text, each with a getter.
 */
package com.bm.xiaoyuan.bean;

public class CommentUser {

    public String logo;
    public String nickName;

    public String getLogo() {
        return logo;
    }

    public String getNickName() {
        return nickName;
    }
}
