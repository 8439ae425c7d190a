package cn.qy.wyb.ui.recharge;

import android.os.Bundle;

import cn.qy.wyb.R;
import cn.qy.wyb.base.BaseActivity;

public class RechargeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_activity);
        // The "isMember" and "memberName" extras stay on the intent; RechargeFragment reads the
        // member state from the server itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, RechargeFragment.newInstance())
                    .commitNow();
        }
    }
}
