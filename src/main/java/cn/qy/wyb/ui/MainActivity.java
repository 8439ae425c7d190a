/*
 * Home screen that hosts the toolbar and a navigation drawer, and starts scan-to-print and payment
 * flows. The toolbar icon opens the login screen when no token is stored, otherwise the drawer. A
 * scan, whether from the menu or a posted ScanEvent, first asks for camera permission and then
 * opens MyCaptureActivity for a result; the returned text is reduced to a machine code and used to
 * request unpaid orders through OrderListViewModel. That view model's LiveData result either shows
 * an error or opens OrderShopCarActivity with the code, while PayViewModel results start payment
 * through WxUtil. Drawer items dial support, log out, or open the orders, coupons and recharge
 * screens, and the header is refreshed from stored user info on every resume.
 */
package cn.qy.wyb.ui;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProviders;

import cn.qy.wyb.R;
import cn.qy.wyb.base.BaseActivity;
import cn.qy.wyb.event.ScanEvent;
import cn.qy.wyb.http.ServiceApi;
import cn.qy.wyb.http.retrofit.ApiResponseBody;
import cn.qy.wyb.http.retrofit.ServiceUtil;
import cn.qy.wyb.http.rxjava.ApiResponseErrorFunc;
import cn.qy.wyb.model.Order;
import cn.qy.wyb.ui.coupon.CouponActivity;
import cn.qy.wyb.ui.dialog.BaseDialogFragment;
import cn.qy.wyb.ui.home.PayViewModel;
import cn.qy.wyb.ui.login.LoginActivity;
import cn.qy.wyb.ui.login.UserInfo;
import cn.qy.wyb.ui.orderlist.OrderListActivity;
import cn.qy.wyb.ui.orderlist.OrderListViewModel;
import cn.qy.wyb.ui.ordershopcar.OrderShopCarActivity;
import cn.qy.wyb.ui.recharge.RechargeActivity;
import cn.qy.wyb.util.GsonUtil;
import cn.qy.wyb.util.LogUtil;
import cn.qy.wyb.util.PreferencesUtils;
import cn.qy.wyb.wxapi.WxUtil;

import com.bumptech.glide.Glide;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.tbruyelle.rxpermissions.RxPermissions;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = "MainActivity";
    /**
     * Links the capture launch in scan to the check in onActivityResult; both must use the same
     * value.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * Written by onActivityResult and read later by the order-list observer, which passes whatever
     * value is current when the result arrives as the "code" extra.
     */
    private String machineCode;
    /**
     * May be null when nothing is stored; the recharge item checks for this before reading member
     * fields.
     */
    private UserInfo userInfo;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    private PayViewModel payViewModel;
    //头像
    private ImageView avatar;
    //帐号
    private TextView account;
    private OrderListViewModel mViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        //侧滑菜单头布局加载
        View headerLayout = navigationView.getHeaderView(0);
        headerLayout.findViewById(R.id.imageView);
        account = navigationView.getHeaderView(0).findViewById(R.id.account);
        avatar = navigationView.getHeaderView(0).findViewById(R.id.vip1);

        //注册导航条目点击事件
        navigationView.setNavigationItemSelectedListener(this);

        // The same string resource serves as both the open and close description.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.app_name, R.string.app_name);
        toggle.syncState();

        // With the indicator disabled, a tap on the toolbar icon no longer toggles the drawer by
        // itself and goes only to the listener set below.
        toggle.setDrawerIndicatorEnabled(false);//是否启用三条杠效果。默认为true
        toggle.setHomeAsUpIndicator(R.mipmap.morentouxiang);//修改三条杠图标
        //点击切换按钮的事件,设置点击按钮，Drawer的打开和关闭
        toggle.setToolbarNavigationClickListener(v -> {
            // An empty stored token counts as logged out, which is exactly the state loginOut
            // leaves behind.
            if (isTokenInvalid()) {
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
            } else {
                drawer.openDrawer(Gravity.START);
            }
        });

        payViewModel = ViewModelProviders.of(this).get(PayViewModel.class);

        // Each result carries either success data or an error; non-null success data starts
        // payment, otherwise the error text is shown.
        payViewModel.getPayInfoResult().observe(this, result -> {
            if (result.getSuccessData() != null) {
                WxUtil.wxPay(result.getSuccessData());
            } else {
                showToast(result.getError());
            }
        });

        mViewModel = ViewModelProviders.of(this).get(OrderListViewModel.class);
        // The order list itself is not read here; only the error decides between a toast and
        // opening the cart screen.
        mViewModel.getData().observe(MainActivity.this, result -> {
            // Closes the progress shown in onActivityResult before the request started.
            dismissProgress();
            String error = result.getError();
            if (!TextUtils.isEmpty(error)) {
                // Shows the text after the first colon, so "code:no order" displays "no order";
                // with no colon, indexOf gives -1 and the whole string is shown.
                showToast(error.substring(error.indexOf(":") + 1));
            } else {
                Intent intent = new Intent(MainActivity.this, OrderShopCarActivity.class);
                intent.putExtra("code", machineCode);
                startActivity(intent);
            }
        });
    }

    /**
     * Reads the stored user JSON and fills the header only when parsing yields an object, so
     * otherwise the header keeps its current text and image.
     */
    private void updateUserInfo() {
        String userData = PreferencesUtils.getString(this, PreferencesUtils.KEY_USER_INFO);
        userInfo = GsonUtil.fromJson(userData, UserInfo.class);
        if (userInfo != null) {
            //侧滑栏
            account.setText(userInfo.getUname());
            Glide.with(this).load(userInfo.getAvatar()).placeholder(R.mipmap.ic_launcher_round).into(avatar);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs every time the screen becomes visible, and EventBus rejects a second
        // registration of the same subscriber, hence the check.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Registration lasts from the first onStart until destruction, so ScanEvent is still
        // delivered while the screen is stopped.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on each resume picks up a login that happened on another screen.
        updateUserInfo();
    }

    private boolean isTokenInvalid() {
        String token = PreferencesUtils.getString(this, PreferencesUtils.KEY_TOKEN);
        return TextUtils.isEmpty(token);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        final int id = item.getItemId();

        if (id == R.id.action_scan) {
            // Calls the event handler directly, so a menu tap and a posted ScanEvent follow the
            // same permission and capture path.
            onScanEvent(new ScanEvent());
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result_type 1 means a decoded code and 2 a failed decode; any other value is ignored.
        if (requestCode == REQUEST_CODE) {
            //处理扫描结果（在界面上显示）
            if (null != data) {
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    LogUtil.LogW(TAG, "bundle is null");
                    return;
                }
                if (bundle.getInt("result_type") == 1) {
                    machineCode = bundle.getString("result_string");
                    // For "machine_code=AB12", splitting on "=" gives ["machine_code", "AB12"], so
                    // "AB12" is kept; text with more than one "=" yields more than two parts and
                    // stays unchanged, and text without the marker is used as is.
                    if (!TextUtils.isEmpty(machineCode) && machineCode.trim().contains("machine_code=")) {
                        String[] split = machineCode.split("=");
                        for (String s : split) LogUtil.LogW(TAG, "machineCode:" + s);
                        if (2 == split.length) machineCode = split[1];
                        else LogUtil.LogW(TAG, "machineCode was changed again");
                    }

                    showProgress();
                    // Asks for orders in state STATE_NOT_PAY, sent as "10", for the scanned
                    // machine, trimmed of surrounding spaces; the answer arrives in the observer
                    // set up in onCreate.
                    mViewModel.getOrderList(PreferencesUtils.getString(this, PreferencesUtils.KEY_TOKEN),
                            Order.STATE_NOT_PAY + "", 1, machineCode.trim());
                    LogUtil.LogW(TAG, "result:" + machineCode);
                } else if (bundle.getInt("result_type") == 2) {
                    Toast.makeText(this, "解析二维码失败", Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    /**
     * Delivered on the main thread, so the permission request and the activity launch in scan run
     * on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanEvent(ScanEvent event) {
        LogUtil.LogD("event", "event");
        scan();
    }

    private void scan() {
        final RxPermissions rxPermissions = new RxPermissions(this);
        // The capture screen opens only when the camera permission is granted; a denial does
        // nothing.
        rxPermissions.request(Manifest.permission.CAMERA).subscribe(granted -> {
            if (granted) {//拥有相机权限
                startActivityForResult(new Intent(MainActivity.this, MyCaptureActivity.class), REQUEST_CODE);
            }
        });
    }

    /**
     * Sends the logout request on an IO thread and handles the reply on the main thread; errors
     * pass through ApiResponseErrorFunc first, so onError shows the converted exception's message.
     * Local data is cleared only in onNext, after the server answered.
     */
    private void loginOut() {
        showProgress();
        ServiceApi serviceApi = ServiceUtil.getServiceInstance(ServiceApi.class);
        serviceApi.doLoginOut(PreferencesUtils.getString(this, PreferencesUtils.KEY_TOKEN))
                .onErrorResumeNext(new ApiResponseErrorFunc<>()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ApiResponseBody<JsonObject>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                dismissProgress();
                showToast(e.getMessage());
            }

            @Override
            public void onNext(ApiResponseBody<JsonObject> apiResponseBody) {
                dismissProgress();
                showToast("退出成功");
                //清除本地 token
                PreferencesUtils.putString(MainActivity.this, PreferencesUtils.KEY_TOKEN, "");
                PreferencesUtils.putString(MainActivity.this, PreferencesUtils.KEY_WX_BIND, "");
                PreferencesUtils.putString(MainActivity.this, PreferencesUtils.KEY_USER_INFO, "");
                account.setText("");
                Glide.with(MainActivity.this).load(R.mipmap.ic_launcher_round).into(avatar);
            }
        });
    }


    /**
     * Asks for confirmation in a dialog, and only the positive button starts the dial.
     */
    private void call() {
        String contact = "400-555-0100";
        BaseDialogFragment.newInstance("是否拨打电话",
                contact, "拨打", new BaseDialogFragment.CallBack() {
            @Override
            public void doPositive() {
                // ACTION_DIAL opens the dialer with the number filled in and leaves placing the
                // call to the user, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contact));
                startActivity(intent);
            }
        }).show(getSupportFragmentManager(), "");
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer is closed before handling any item, including unknown ones.
        drawer.closeDrawer(Gravity.START);
        switch (item.getItemId()) {
            case R.id.nav_connect: {
                call();
                return true;
            }

            case R.id.nav_loginout: {
                loginOut();
                return true;
            }

            case R.id.nav_order: {
                startActivity(new Intent(MainActivity.this, OrderListActivity.class));
                return true;
            }

            case R.id.nav_coupon: {
                startActivity(new Intent(MainActivity.this, CouponActivity.class));
                return true;
            }
            case R.id.nav_recharge: {//充值
                // Membership extras are added only when user info is loaded; otherwise the
                // recharge screen starts without them.
                Intent intent = new Intent(MainActivity.this, RechargeActivity.class);
                if (userInfo != null) {
                    intent.putExtra("isMember", userInfo.isMember());
                    intent.putExtra("memberName", userInfo.getMemberName());
                }
                startActivity(intent);
                return true;
            }

            // Unknown items still return true, so they are treated as selected.
            default:
                return true;
        }
    }
}
