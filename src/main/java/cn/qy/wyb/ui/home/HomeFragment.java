/*
 * Runs the home screen: a map centred on the device's position with nearby machines as markers, a
 * banner carousel, and buttons for printing, charging, paper and a map detail view. The inner
 * location source turns each location fix into a HomeViewModel lookup, and the LiveData result
 * redraws the markers. Buttons store a task type in the shared MyApplication.taskType. startPrint
 * (on a PrintEvent from the EventBus) and startPay (after a scan) read it to pick the PayViewModel
 * call, and the PayViewModel result observers clear the progress shown there. The fragment
 * lifecycle callbacks are forwarded to the MapView and pause or resume location updates.
 */
package cn.qy.wyb.ui.home;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.ViewModelProviders;

import cn.qy.wyb.R;
import cn.qy.wyb.base.BaseFragment;
import cn.qy.wyb.base.MyApplication;
import cn.qy.wyb.event.PrintEvent;
import cn.qy.wyb.model.Banner;
import cn.qy.wyb.ui.login.LoginActivity;
import cn.qy.wyb.ui.map.MapActivity;
import cn.qy.wyb.ui.print.PrintActivity;
import cn.qy.wyb.ui.recharge.RechargeMemberAdapter;
import cn.qy.wyb.util.GsonUtil;
import cn.qy.wyb.util.LogUtil;
import cn.qy.wyb.util.PreferencesUtils;
import cn.qy.wyb.widget.banner.BannerLayout;
import cn.qy.wyb.wxapi.WxUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.tencentmap.mapsdk.maps.LocationSource;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.UiSettings;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.MyLocationStyle;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    private final static String TAG = "HomeFragment";
    private HomeViewModel homeViewModel;

    private PayViewModel payViewModel;

    private TencentMap tencentMap;
    /**
     * Replaced on each startLocation call, which runs from initMap and again from
     * requestPermissions; the lifecycle methods act on whichever source was created last.
     */
    DemoLocationSource locationSource;
    private MapView mMapView;

    /**
     * Links the capture screen opened by scan to the matching branch in onActivityResult.
     */
    private static final int REQUEST_CODE = 1;

    @Override
    protected void getData() {

    }

    @Override
    protected void observerDataChanged() {

    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Both models are scoped to this fragment, so they outlive a re-created view and keep
        // their last values for the new observers.
        homeViewModel =
                ViewModelProviders.of(this).get(HomeViewModel.class);
        payViewModel = ViewModelProviders.of(this).get(PayViewModel.class);
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        // initMap must run first because startLocation and addMarks use tencentMap, which it sets.
        initMap(root);
        final TextView textView = root.findViewById(R.id.text_home);

        BannerLayout bannerLayout = root.findViewById(R.id.recycler);
        CardView printCard = root.findViewById(R.id.print_card);
        root.findViewById(R.id.chongdain).setOnClickListener(this);
        root.findViewById(R.id.pape).setOnClickListener(this);
        root.findViewById(R.id.detail).setOnClickListener(this);
        printCard.setOnClickListener(this);

        // Starts empty; the banner observer below fills it with image strings.
        RechargeMemberAdapter bannerAdapter = new RechargeMemberAdapter(getContext(), new ArrayList<>());
        bannerLayout.setAdapter(bannerAdapter);

        // The observers live as long as this view, so a view made again does not add to old ones.
        homeViewModel.getText().observe(getViewLifecycleOwner(), textView::setText);

        // Each location fix triggers a fetch, and each delivery replaces the markers.
        homeViewModel.getDevices().observe(getViewLifecycleOwner(), devices -> {
            addMarks(devices);
        });

        homeViewModel.getBannerResult().observe(getViewLifecycleOwner(), banners -> {
            // Only each banner's image string is passed to the adapter, in the order received.
            List<String> strings = new ArrayList<>();
            for(Banner banner : banners) {
                strings.add(banner.getImage());
            }
            bannerAdapter.setData(strings);
        });

        // Null success data means the task failed and the error text is shown; either way the
        // progress started in startPrint ends here.
        payViewModel.getCreateTaskResult().observe(getViewLifecycleOwner(), result -> {
            dismissProgress();
            if(result.getSuccessData() == null) {
                showTost(result.getError());
            } else {
                showTost("成功");
            }
        });

        // Pay info that arrives is handed to WxUtil.wxPay, and a failure shows the error text; the
        // progress is closed in both cases.
        payViewModel.getPayInfoResult().observe(getViewLifecycleOwner(), result -> {
            dismissProgress();
            if(result.getSuccessData() != null) {
                WxUtil.wxPay(result.getSuccessData());
            } else {
                showTost(result.getError());
            }
        });

        // Banners are fetched once for each created view.
        homeViewModel.getBanners();

        requestPermissions();

        // The fragment stays registered until onDestroy while its view can be made again, and
        // EventBus throws when the same subscriber registers twice, hence the check.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return root;
    }

    private void requestPermissions() {
        // If the permission is already held, location starts at once; otherwise it starts only
        // after the permission is granted, and a refusal leaves the source set up by initMap.
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        if(!rxPermissions.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION)
                    .subscribe(granted -> {
                        if(granted) {
                            startLocation();
                        }
                    });
        } else {
            startLocation();
        }
    }

    private void initMap(View rootView) {
        mMapView = rootView.findViewById(R.id.map);
        mMapView.getMap().setIndoorEnabled(true);
        tencentMap = mMapView.getMap();

        UiSettings uiSettings = tencentMap.getUiSettings();
        uiSettings.setLogoSize(0);

        // 设置定位资源，设置后会启动定位
       startLocation();
    }

    /**
     * Each call builds a new location source and hands it to the map; enabling my-location makes
     * the map activate it, which starts the update requests.
     */
    private void startLocation() {
        locationSource = new DemoLocationSource(getActivity());
        tencentMap.setLocationSource(locationSource);
        tencentMap.setMyLocationEnabled(true);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // The anchor at 0.5, 0.5 centres the location icon on the reported position.
        myLocationStyle.anchor(0.5f, 0.5f);
        myLocationStyle.icon(BitmapDescriptorFactory.defaultMarker(300.0f));
        myLocationStyle.myLocationType(0);
        tencentMap.setMyLocationStyle(myLocationStyle);
    }

    private void addMarks(JsonArray array) {
        // Every earlier overlay is cleared first, so an empty array just empties the map.
        tencentMap.clearAllOverlays();
        for(int i = 0; i < array.size(); i++) {
            JsonObject object = array.get(i).getAsJsonObject();
            // Each entry must carry "lat" and "lon" strings that parse as doubles, or
            // Double.parseDouble throws and the remaining entries are not drawn; "name" becomes
            // the marker's snippet.
            LatLng latLng = new LatLng(Double.parseDouble(GsonUtil.getString(object, "lat")), Double.parseDouble(GsonUtil.getString(object, "lon")));
            tencentMap.addMarker(new MarkerOptions(latLng)
                    .snippet(GsonUtil.getString(object, "name"))
            .icon(BitmapDescriptorFactory.defaultMarker(210.0f)));
        }
        // Returning false leaves the click unconsumed, so the map keeps its default handling.
        tencentMap.setOnMarkerClickListener(marker -> {

            return false;
        });
    }

    @Override
    public void onClick(View v) {
        // Every button, the map detail one included, needs a stored token; without one the login
        // screen opens and the click goes no further.
        String token = PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN);
        if(TextUtils.isEmpty(token)) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        }
        switch (v.getId()) {
            case R.id.chongdain:
                // The task type is set even though only a notice is shown, and a later PrintEvent
                // acts on it: tapping this button sets 2, so the next event calls
                // createChargeTask.
                MyApplication.taskType = 2;
                showTost("充电宝功能尚未开放，敬请期待");
                break;
            case R.id.pape:
                MyApplication.taskType = 3;
                showTost("纸巾功能尚未开放，敬请期待");
                break;
            case R.id.print_card:
                // Type 1 matches neither branch in startPrint or startPay.
                MyApplication.taskType = 1;
                startActivity(new Intent(getActivity(), PrintActivity.class));
                break;
            // Opening the map detail does not change taskType, so the last value set stays in
            // force.
            case R.id.detail:
                startActivity(new Intent(getActivity(), MapActivity.class));
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void startPrint(PrintEvent event) {
        // Only the charge and paper tasks answer here; their results dismiss the progress.
        if (MyApplication.taskType == 2 || MyApplication.taskType == 3) showProgress("");
        // The token is read again here, and only onClick checks that it is present.
        String token = PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN);
        if(MyApplication.taskType == 2) {
            LogUtil.LogD("EventBus", "Event charge... ");
            payViewModel.createChargeTask(token);
        } else if(MyApplication.taskType == 3) {
            LogUtil.LogD("EventBus", "Event paper... ");
            payViewModel.createPaperTask(token);
        }
    }

    /**
     * machineCode is the trimmed scan result; task types other than 2 and 3 send no order.
     */
    private void startPay(String machineCode) {
        String token = PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN);
        switch (MyApplication.taskType) {
            case 2:
                payViewModel.createChargeOrder(token, machineCode);
                break;
            case 3:
                payViewModel.createPaperOrder(token, machineCode);
                break;
        }
    }

    /**
     * Camera permission is requested on every call. Once it is granted the capture screen opens
     * for a result, and a refusal does nothing.
     */
    private void scan() {
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        rxPermissions.request(Manifest.permission.CAMERA)
                .subscribe(granted -> {
                    if (granted) {
                        Intent intent = new Intent(getActivity(), CaptureActivity.class);
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            // A scan that returns no intent or no extras ends here without touching the progress.
            if (data == null) {
                return;
            }
            //处理扫描结果
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            // Type 1 is a decoded code: its text is trimmed and passed to startPay with progress
            // shown. Type 2 is a failed decode and only shows a toast; any other value is ignored.
            if (bundle.getInt("result_type") == 1) {
                final String result = bundle.getString("result_string");
                showProgress("");
                startPay(result.trim());
            } else if (bundle.getInt("result_type") == 2) {
                dismissProgress();
                Toast.makeText(getActivity(), "解析二维码失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The map only exists once onCreateView has run, so each forwarded call is guarded.
        if(mMapView != null) {
            mMapView.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mMapView != null) {
            mMapView.onResume();
        }
        // This stays null until startLocation has created a source.
        if(locationSource != null) {
            locationSource.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mMapView != null) {
            mMapView.onPause();
        }
        if(locationSource != null) {
            // Updates stop while the screen is away and onResume starts them again; the map
            // itself deactivates the source when it is destroyed.
            locationSource.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(mMapView != null) {
            mMapView.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mMapView != null) {
            mMapView.onDestroy();
        }
        // Pairs with the registration in onCreateView; because this runs in onDestroy, events
        // still reach the fragment while its view is gone.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initView(View view) {

    }

    /**
     * Feeds Tencent location updates into the map's LocationSource contract. activate keeps the
     * map's listener and starts requests, and each successful fix is copied into an
     * android.location.Location for the map and then sent to homeViewModel.getNearDevice.
     * deactivate stops requests and drops all references.
     */
    class DemoLocationSource implements LocationSource, TencentLocationListener {
        private Context mContext;
        private OnLocationChangedListener mChangedListener;
        private TencentLocationManager locationManager;
        private TencentLocationRequest locationRequest;

        public DemoLocationSource(Context cxt) {
            mContext = cxt;
            locationManager = TencentLocationManager.getInstance(mContext);
            locationRequest = TencentLocationRequest.create();
            // 3 * 60 * 1000 is 180000 ms, asking for a fix every three minutes.
            locationRequest.setInterval(3 * 60 * 1000);
        }

        @Override
        public void onLocationChanged(TencentLocation tencentLocation, int i, String s) {
            // Fixes with an error code are dropped, as are fixes that arrive after deactivate has
            // cleared the listener.
            if (i == TencentLocation.ERROR_OK && mChangedListener != null) {
                Log.e("maplocation", "location: " + tencentLocation.getCity() + " " +
                        tencentLocation.getProvider() + " " + tencentLocation.getBearing());
                Location location = new Location(tencentLocation.getProvider());
                location.setLatitude(tencentLocation.getLatitude());
                location.setLongitude(tencentLocation.getLongitude());
                location.setAccuracy(tencentLocation.getAccuracy());
                // Location.setBearing takes a float, hence the cast.
                location.setBearing((float) tencentLocation.getBearing());
                mChangedListener.onLocationChanged(location);
                // The lookup runs on every fix, and each result replaces the markers.
                homeViewModel.getNearDevice(tencentLocation.getLatitude(), tencentLocation.getLongitude());
            }
        }

        @Override
        public void onStatusUpdate(String s, int i, String s1) {

        }

        @Override
        public void activate(OnLocationChangedListener onLocationChangedListener) {
            mChangedListener = onLocationChangedListener;
            // Passing this routes every fix to onLocationChanged above.
            locationManager.requestLocationUpdates(locationRequest, this);
        }

        @Override
        public void deactivate() {
            LogUtil.LogW(TAG, "location deactivate");
            if (locationManager != null) {
                locationManager.removeUpdates(this);
            }
            mContext = null;
            locationManager = null;
            locationRequest = null;
            mChangedListener = null;
        }

        /**
         * onPause and onResume stop and restart the same request with the same listener.
         */
        public void onPause() {
            locationManager.removeUpdates(this);
        }

        public void onResume() {
            locationManager.requestLocationUpdates(locationRequest, this);
        }
    }
}
