/*
 * Hosts the picture-print screen. It adds a new PicPrintFragment synchronously only on a fresh
 * start; after recreation the fragment manager restores the existing one.
 */
package cn.qy.wyb.ui.print;

import android.os.Bundle;

import cn.qy.wyb.R;
import cn.qy.wyb.base.BaseActivity;

public class PicPrintActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pic_print_activity);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, PicPrintFragment.newInstance())
                    .commitNow();
        }
    }
}
