package cn.qy.wyb.wxapi;

import cn.qy.wyb.event.PrintEvent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives WeChat's pay answer (read as WXEntryActivity reads its answers); only a paid order
 * (errCode 0) posts PrintEvent, anything else is left unpaid.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBus.getDefault().post(new PrintEvent());
        }
        finish();
    }
}
