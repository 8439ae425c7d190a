package cn.qy.wyb.base;

import android.app.Application;

import cn.qy.wyb.wxapi.WxUtil;

public class MyApplication extends Application {

    /**
     * The task the next WeChat payment is for: 1 print, 2 charge, 3 paper.
     */
    public static int taskType;

    @Override
    public void onCreate() {
        super.onCreate();
        WxUtil.init(this);
    }
}
