package cn.qy.wyb.constant;

public class Constant {
    public static final String TAG = "wyb";
    // WeChat open platform app id (placeholder: the real id is issued to the app's maker)
    public static final String WX_APP_ID = "wx_app_id_placeholder";
    // default server address; ServiceUtil reads the system property "wyb.base_url" first
    public static final String BASE_URL_KEY = "wyb.base_url";
    public static final String BASE_URL = "http://127.0.0.1:8080/";
}
