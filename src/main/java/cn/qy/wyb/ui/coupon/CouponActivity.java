/*
 * Shows the user's coupons as three swipeable tabs, one per coupon state, by binding a ViewPager
 * to a TabLayout. The pager adapter builds a CouponFragment for each tab and passes it that tab's
 * state code as a string. The tab titles come from TAB_NAMES at the same positions.
 */
package cn.qy.wyb.ui.coupon;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.qy.wyb.R;
import cn.qy.wyb.base.BaseActivity;
import cn.qy.wyb.model.Coupon;

import com.google.android.material.tabs.TabLayout;

public class CouponActivity extends BaseActivity {

    /**
     * Tab titles in page order. The order must match the cases in getItem, and the array length
     * sets the page count.
     */
    private static final String[] TAB_NAMES = {"未使用", "已使用", "已过期"};
    private TabLayout tablayout;
    private ViewPager viewPager;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_activity);

        tablayout = findViewById(R.id.coupon_tabLayout);
        viewPager = findViewById(R.id.coupon_viewpager);
        MyPagerAdapter pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The tabs are filled from the adapter's getPageTitle values, one per page.
        tablayout.setupWithViewPager(viewPager);
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions past 2 would reach the null return, but getCount keeps positions within 0
            // to 2.
            switch (position){
                case 0:
                    return new CouponFragment(Coupon.STATE_UNUSED+"");
                case 1:
                    return new CouponFragment(Coupon.STATE_USED+"");
                case 2:
                    return new CouponFragment(Coupon.STATE_EXPIRED+"");
            }
            return null;
        }

        @Override
        public int getCount() {
            return TAB_NAMES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TAB_NAMES[position];
        }
    }
}
