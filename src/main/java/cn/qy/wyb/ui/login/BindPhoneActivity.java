package cn.qy.wyb.ui.login;

import android.os.Bundle;

import cn.qy.wyb.R;
import cn.qy.wyb.base.BaseActivity;

/**
 * Hosts BindPhoneFragment; the caller passes "unionid" and "openid". The fragment sets RESULT_OK
 * and finishes once the user info after binding has arrived.
 */
public class BindPhoneActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_phone_activity);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, BindPhoneFragment.newInstance(getIntent().getExtras()))
                    .commitNow();
        }
    }
}
