/*
 * Receives the answer WeChat sends back as an intent, both when the activity starts and when it is
 * reused. It hands the intent to WxUtil's API object, which calls onReq or onResp here, then
 * finishes at once, so no screen stays up. WxUtil.init must have run in this process first,
 * because getApi returns the field it sets.
 */
package cn.qy.wyb.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.qy.wyb.ui.login.LoginActivity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Receives WeChat's login answer; a granted login hands its code to LoginActivity.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WxUtil.getApi().handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest answer rather than the one that first started
        // the activity.
        setIntent(intent);
        WxUtil.getApi().handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Answers of other kinds and any errCode other than ERR_OK, such as a cancelled or denied
        // login, skip straight to finish.
        if (baseResp instanceof SendAuth.Resp && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            // Brings the waiting LoginActivity back to the top; it reads the code in onNewIntent.
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(LoginActivity.EXTRA_WX_CODE, ((SendAuth.Resp) baseResp).code);
            startActivity(intent);
        }
        finish();
    }
}
