/*
 * A user's profile: logo, nickname, name, birthday, gender code, and both the id and the name of
 * the university and the class, so a page can show the names without looking the ids up. All
 * values are text with getters only.
 */
package com.bm.xiaoyuan.bean;

public class PersonMessage {

    /**
     * gread holds the gender code: "1" male, "2" female. universityId and userClassId are numeric
     * strings.
     */
    public String logo;
    public String nickName;
    public String name;
    public String birthday;
    public String gread;
    public String universityId;
    public String universityName;
    public String userClassId;
    public String userClassName;

    public String getLogo() {
        return logo;
    }

    public String getNickName() {
        return nickName;
    }

    public String getName() {
        return name;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getGread() {
        return gread;
    }

    public String getUniversityId() {
        return universityId;
    }

    public String getUniversityName() {
        return universityName;
    }

    public String getUserClassId() {
        return userClassId;
    }

    public String getUserClassName() {
        return userClassName;
    }
}
