/*
 * Holds a list of MyTaskItem entries in the tasks field, with accessors.
 */
package com.bm.xiaoyuan.bean;

import java.util.List;

public class MyTask {


    private List<MyTaskItem> tasks;

    public List<MyTaskItem> getTasks() {
        return tasks;
    }

    public void setTasks(List<MyTaskItem> tasks) {
        this.tasks = tasks;
    }
}
