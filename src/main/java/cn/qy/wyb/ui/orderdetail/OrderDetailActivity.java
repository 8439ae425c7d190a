/*
 * Hosts OrderDetailFragment and passes the intent's extras as its arguments. The fragment is added
 * only when savedInstanceState is null, because on recreation the fragment manager restores the
 * existing one. commitNow applies the transaction right away.
 */
package cn.qy.wyb.ui.orderdetail;

import android.os.Bundle;

import cn.qy.wyb.R;
import cn.qy.wyb.base.BaseActivity;

public class OrderDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail_activity);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, OrderDetailFragment.newInstance(getIntent().getExtras()))
                    .commitNow();
        }
    }
}
