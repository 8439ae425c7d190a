/*
 * Shows the map screen by placing a new MapFragment into the container on first creation.
 */
package cn.qy.wyb.ui.map;

import android.os.Bundle;

import cn.qy.wyb.R;
import cn.qy.wyb.base.BaseActivity;

public class MapActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_activity);
        // On recreation the fragment manager restores the existing fragment, so adding another
        // would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, MapFragment.newInstance())
                    .commitNow();
        }
    }
}
