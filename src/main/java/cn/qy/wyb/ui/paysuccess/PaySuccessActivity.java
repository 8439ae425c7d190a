/*
 * Hosts PaySuccessFragment in the container, adding it only on first creation. After recreation
 * the fragment manager restores the existing fragment instead.
 */
package cn.qy.wyb.ui.paysuccess;

import android.os.Bundle;

import cn.qy.wyb.R;
import cn.qy.wyb.base.BaseActivity;

public class PaySuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_success_activity);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, PaySuccessFragment.newInstance())
                    .commitNow();
        }
    }
}
