/*
 * Shows the user's orders in four swipeable tabs, each page an OrderListFragment with its own
 * order-state filter. The pager adapter creates the pages and gives their titles, and the
 * TabLayout is linked to the ViewPager so that tab clicks and swipes stay in step. Page 0 passes
 * an empty state string, which the fragment uses to mean every state.
 */
package cn.qy.wyb.ui.orderlist;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.qy.wyb.R;
import cn.qy.wyb.base.BaseActivity;
import cn.qy.wyb.model.Order;

import com.google.android.material.tabs.TabLayout;

public class OrderListActivity extends BaseActivity {
    private static final String TAG="OrderListActivity";
    /**
     * The array length sets the page count, and entry i is page i's title, so the order must match
     * the cases in getItem.
     */
    private final static String[] TAB_NAMES = {"全部","已完成","待支付","已取消"};
    private int tabCur = 0;
    private TabLayout tabLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_list_activity);

        tabLayout = findViewById(R.id.tabLayout);
        ViewPager viewPager = findViewById(R.id.viewpager);
        // The adapter must be set before setupWithViewPager, because the tabs are built from the
        // adapter's count and page titles.
        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
    }
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {

            // The first argument is the state filter for the page. The second is the tab selected
            // when the pager creates the page, which can differ from the page's own index. The
            // third is that index.
            switch (position) {
                case 0:
                    return new OrderListFragment("",tabLayout.getSelectedTabPosition(),0);
                case 1:
                    return new OrderListFragment(String.valueOf(Order.STATE_COMPLETE),tabLayout.getSelectedTabPosition(),1);
                case 2:
                    return new OrderListFragment(String.valueOf(Order.STATE_NOT_PAY),tabLayout.getSelectedTabPosition(),2);
                case 3:
                    return new OrderListFragment(String.valueOf(Order.STATE_CANCEL),tabLayout.getSelectedTabPosition(),3);
            }
            // Unreached while getCount returns 4, since the pager asks only for positions 0 to 3.
            return null;
        }
        @Override
        public int getCount() {
            return TAB_NAMES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TAB_NAMES[position] ;
        }
    }
}
