/*
 * Full view of one personal task: the PersonTaskItem itself, its images and types, a User, four
 * separate User lists, its comments, and several counts and flags, each with a plain getter and
 * setter. Unlike TaskDetail, the counts and most flags here are strings, so callers must parse
 * them before doing arithmetic or boolean checks. The only primitive field is isCreateTaskUser.
 */
package com.bm.xiaoyuan.bean;

import java.util.List;

public class PersonTaskDetail {

    /**
     * The comment, praise and tread counts are strings; "3", for instance, must be parsed before
     * it can be incremented.
     */
    private String commentCount;
    private String praiseCount;
    private PersonTaskItem task;
    private List<String> images;
    private List<String> types;
    private User users;
    /**
     * Four separate User lists. Each is null until it is set, so callers must check before
     * iterating.
     */
    private List<User> underwayList;
    private List<User> electionList;
    private List<User> completeList;
    private List<User> evaluationList;
    /**
     * Comments are held as PersonCommentsItem entries, not the TaskDetail.Comment type.
     */
    private List<PersonCommentsItem> comments;
    /**
     * taskVsUser, forbid and isPraise are strings here, whereas in TaskDetail the same names are
     * booleans.
     */
    private String taskVsUser;
    private String forbid;
    private String isPraise;
    /**
     * A primitive boolean, so it reads false until it is set. Its getter is isCreateTaskUser and
     * its setter is setIsCreateTaskUser.
     */
    private boolean isCreateTaskUser;
    private String taskEvaluate;
    private String treadCount;
    /**
     * Kept as a string, whereas TaskDetail holds the same name as an int.
     */
    private String taskVsUserStatus;

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(String praiseCount) {
        this.praiseCount = praiseCount;
    }

    public PersonTaskItem getTask() {
        return task;
    }

    public void setTask(PersonTaskItem task) {
        this.task = task;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public List<String> getTypes() {
        return types;
    }

    public void setTypes(List<String> types) {
        this.types = types;
    }

    public User getUsers() {
        return users;
    }

    public void setUsers(User users) {
        this.users = users;
    }

    public List<User> getUnderwayList() {
        return underwayList;
    }

    public void setUnderwayList(List<User> underwayList) {
        this.underwayList = underwayList;
    }

    public List<User> getElectionList() {
        return electionList;
    }

    public void setElectionList(List<User> electionList) {
        this.electionList = electionList;
    }

    public List<User> getCompleteList() {
        return completeList;
    }

    public void setCompleteList(List<User> completeList) {
        this.completeList = completeList;
    }

    public List<User> getEvaluationList() {
        return evaluationList;
    }

    public void setEvaluationList(List<User> evaluationList) {
        this.evaluationList = evaluationList;
    }

    public List<PersonCommentsItem> getComments() {
        return comments;
    }

    public void setComments(List<PersonCommentsItem> comments) {
        this.comments = comments;
    }

    public String getTaskVsUser() {
        return taskVsUser;
    }

    public void setTaskVsUser(String taskVsUser) {
        this.taskVsUser = taskVsUser;
    }

    public String getForbid() {
        return forbid;
    }

    public void setForbid(String forbid) {
        this.forbid = forbid;
    }

    public String getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(String isPraise) {
        this.isPraise = isPraise;
    }

    public boolean isCreateTaskUser() {
        return isCreateTaskUser;
    }

    public void setIsCreateTaskUser(boolean isCreateTaskUser) {
        this.isCreateTaskUser = isCreateTaskUser;
    }

    public String getTaskEvaluate() {
        return taskEvaluate;
    }

    public void setTaskEvaluate(String taskEvaluate) {
        this.taskEvaluate = taskEvaluate;
    }

    public String getTreadCount() {
        return treadCount;
    }

    public void setTreadCount(String treadCount) {
        this.treadCount = treadCount;
    }

    public String getTaskVsUserStatus() {
        return taskVsUserStatus;
    }

    public void setTaskVsUserStatus(String taskVsUserStatus) {
        this.taskVsUserStatus = taskVsUserStatus;
    }
}
