/*
 * Keeps a process-wide list of live activities. BaseFragmentActivity adds each one in onCreate and
 * removes it in onDestroy, which lets callers finish activities by simple class name or all at
 * once. The single instance is created on first use.
 */
package com.bm.xiaoyuan.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理打开着的Activity
 */
public class ActivityTaskManager {
    private static ActivityTaskManager instance;
    private List<Activity> activities = new ArrayList<Activity>();

    public static ActivityTaskManager getInstance() {
        if (instance == null) {
            instance = new ActivityTaskManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * 已销毁的Activity不再记录
     */
    public void deleteActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭类名为simpleName的Activity
     */
    public void removeActivity(String simpleName) {
        // Iterates over a copy, so removing from the list during the loop cannot throw
        // ConcurrentModificationException; every open activity with that simple name is finished,
        // not only the first.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (activity.getClass().getSimpleName().equals(simpleName)) {
                activities.remove(activity);
                activity.finish();
            }
        }
    }

    /**
     * 关闭全部Activity
     */
    public void closeAllActivity() {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
