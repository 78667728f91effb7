/*
 * Holds app-wide state for the process. The logged-in user and the chosen city live only in memory
 * and stay null until set. onCreate sets up the ImageLoader and the display options that the image
 * adapters share.
 */
package com.bm.xiaoyuan.app;

import android.app.Application;
import android.content.Context;

import com.bm.xiaoyuan.bean.City;
import com.bm.xiaoyuan.bean.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 全局Application：保存登录用户、所选城市，初始化图片加载
 */
public class App extends Application {
    private static App instance;
    // 登录后的用户
    private User user;
    // 当前选择的城市/学校
    private City city;
    // 图片显示选项
    public DisplayImageOptions options;

    public static App getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // 在任何Activity创建前即可取得实例
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // Built once and shared through the public field; it is null until onCreate has run.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }

    public User getLoginUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public City getCity() {
        return city;
    }

    public void setCity(City city) {
        this.city = city;
    }
}
