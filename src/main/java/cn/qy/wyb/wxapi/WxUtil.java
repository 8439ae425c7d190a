/*
 * Holds one process-wide WeChat API object and builds the two outgoing requests on it. init must
 * run before getApi, wxPay or wxLogin, since all of them use the static field it sets; calling
 * init again replaces the object and registers the app ID again.
 */
package cn.qy.wyb.wxapi;

import android.content.Context;

import cn.qy.wyb.constant.Constant;
import cn.qy.wyb.model.PayInfo;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The WeChat SDK entry: pay and login requests go out here, WeChat answers in WXPayEntryActivity
 * and WXEntryActivity.
 */
public class WxUtil {

    private static IWXAPI api;

    public static void init(Context appContext) {
        api = WXAPIFactory.createWXAPI(appContext, Constant.WX_APP_ID, true);
        api.registerApp(Constant.WX_APP_ID);
    }

    public static IWXAPI getApi() {
        return api;
    }

    public static void wxPay(PayInfo payInfo) {
        PayReq req = new PayReq();
        // Every field is copied unchanged from PayInfo; nothing here computes or checks the values
        // or the sign.
        req.appId = payInfo.getAppid();
        req.partnerId = payInfo.getPartnerid();
        req.prepayId = payInfo.getPrepayid();
        req.packageValue = payInfo.getPackageValue();
        req.nonceStr = payInfo.getNoncestr();
        req.timeStamp = payInfo.getTimestamp();
        req.sign = payInfo.getSign();
        api.sendReq(req);
    }

    public static void wxLogin() {
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo is the WeChat scope whose code also allows fetching the user's profile;
        // state is a fixed value sent with the request.
        req.scope = "snsapi_userinfo";
        req.state = "wyb_login";
        api.sendReq(req);
    }
}
