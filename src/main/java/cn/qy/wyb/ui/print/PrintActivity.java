/*
 * Hosts the print menu. It adds a new PrintFragment synchronously only on a fresh start; after
 * recreation the fragment manager restores the existing one.
 */
package cn.qy.wyb.ui.print;

import android.os.Bundle;

import cn.qy.wyb.R;
import cn.qy.wyb.base.BaseActivity;

public class PrintActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.print_activity);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, PrintFragment.newInstance())
                    .commitNow();
        }
    }
}
