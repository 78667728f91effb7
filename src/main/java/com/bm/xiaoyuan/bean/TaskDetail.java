/*
 * Detail view of a task: the task itself, its owner, images, types, four User lists, comments,
 * counts and status flags. The nested Users, Tasks and Comment types are non-static inner classes.
 */
package com.bm.xiaoyuan.bean;

import java.io.Serializable;
import java.util.List;

public class TaskDetail {

    public TaskDetail.Tasks task;
    public TaskDetail.Users user;
    public List<String> images;
    public List<String> types;
    public List<User> underwayList;
    public List<User> electionList;
    public List<User> completeList;
    public List<User> evaluationList;
    /**
     * These five boolean flags all start as true and stay true unless a value is assigned. Only
     * forbid is declared here; isCreateTaskUser, isPraise, taskVsUser and taskEvaluate follow
     * below.
     */
    public boolean forbid = true;
    public String praiseCount;
    public String treadCount;
    /**
     * taskVsUserStatus and commentCount are ints here, while praiseCount and treadCount stay
     * strings.
     */
    public int taskVsUserStatus;
    public int commentCount;
    public boolean isCreateTaskUser = true;
    public boolean isPraise = true;
    public boolean taskVsUser = true;
    public boolean taskEvaluate = true;
    public List<TaskDetail.Comment> comments;

    public class Users implements Serializable {
        public String userkey;
        public String nickName;
        public boolean isPerfect;
        public String logo;
        public String sign;
        public String grade;
    }

    public class Tasks implements Serializable {
        public String id;
        public String logoUrl;
        public String content;
        public String taskName;
        public String startDate;
        public String endDate;
        public String money;
        public String createDate;
    }

    public class Comment {
        public String content;
        public String createDate;
        public CommentUser commentUser;
    }
}
