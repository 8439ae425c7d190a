/*
 * Hosts OrderShopCarFragment in the container and passes the intent extras on as its arguments.
 * The fragment is added only on first creation, because after recreation the fragment manager
 * restores it.
 */
package cn.qy.wyb.ui.ordershopcar;

import android.os.Bundle;

import cn.qy.wyb.R;
import cn.qy.wyb.base.BaseActivity;

public class OrderShopCarActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_shop_car_activity);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, OrderShopCarFragment.newInstance(getIntent().getExtras()))
                    .commitNow();
        }
    }
}
