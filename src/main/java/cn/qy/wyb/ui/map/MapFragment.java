/*
 * Shows a Tencent map with the device's own location and markers for devices. initView takes the
 * map and starts location at once. getData asks for permissions and, when all are granted, starts
 * location again with a fresh source. DemoLocationSource feeds each successful fix to the map's
 * my-location layer and passes its coordinates to homeViewModel.getNearDevice. Each device array
 * observed from homeViewModel.getDevices redraws the markers through addMarks, and the map view
 * follows the fragment's lifecycle.
 */
package cn.qy.wyb.ui.map;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import cn.qy.wyb.R;
import cn.qy.wyb.base.BaseFragment;
import cn.qy.wyb.ui.home.HomeViewModel;
import cn.qy.wyb.util.GsonUtil;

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
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.MyLocationStyle;

/**
 * Every lifecycle override below calls super first, then forwards to the map view if it exists.
 */
public class MapFragment extends BaseFragment {
    private MapViewModel mViewModel;
    private HomeViewModel homeViewModel;
    private MapView mMapView;
    private TencentMap tencentMap;
    /**
     * Holds the source most recently installed on the map; each startLocation call replaces it
     * with a new instance.
     */
    DemoLocationSource locationSource ;

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Both models are fetched before super, since the base class drives
        // initView/observerDataChanged/getData from here and those read the fields.
        homeViewModel = ViewModelProviders.of(this).get(HomeViewModel.class);
        // Both come from ViewModelProviders.of(this), so they are scoped to this fragment and
        // survive configuration changes.
        mViewModel = ViewModelProviders.of(this).get(MapViewModel.class);
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    protected void initView(View rootView) {
        // The map view is assigned only here, so lifecycle callbacks that run earlier see null and
        // skip forwarding.
        mMapView = rootView.findViewById(R.id.map);
        mMapView.getMap().setIndoorEnabled(true);
        tencentMap = mMapView.getMap();
        tencentMap.getUiSettings().setLogoSize(0);
        // Location starts here without waiting for permissions. A later grant in
        // requestPermissions calls startLocation again and installs a second source over this one.
        startLocation();

    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    protected void observerDataChanged() {
        // Each emission replaces the markers on the map.
        homeViewModel.getDevices().observe(this,jsonArray -> addMarks(jsonArray));

    }

    @Override
    protected void getData() {
        requestPermissions();
    }

    private void requestPermissions() {
        // RxPermissions needs the host activity, so this must run while the fragment is attached.
        // If any permission is denied, the source installed by initView stays in place.
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        rxPermissions
                .request(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE)
                .subscribe(granted -> {
                    // The single boolean is true only when all three permissions are granted.
                    if (granted){
                        startLocation();
                    }
                });
    }


    private void startLocation() {
        // setLocationSource hands the new source to the map, and enabling my-location next is what
        // leads the map to call activate on it.
        locationSource = new DemoLocationSource(getActivity());
        tencentMap.setLocationSource(locationSource);
        tencentMap.setMyLocationEnabled(true);
        MyLocationStyle myLocationStyle = new MyLocationStyle();

        // An anchor of 0.5, 0.5 centres the location icon on the fix.
        myLocationStyle.anchor(0.5f, 0.5f);
        myLocationStyle.myLocationType(0);
        tencentMap.setMyLocationStyle(myLocationStyle);

    }

    /**
     * Bridges Tencent location updates to the map: the map supplies its listener through activate,
     * and each accepted fix is converted and pushed to it.
     */
    class DemoLocationSource implements LocationSource, TencentLocationListener {

        private TencentLocationManager locationManager;
        private TencentLocationRequest locationRequest;
        private Context mContext;
        private OnLocationChangedListener mChangedListener;

        public DemoLocationSource(Context context) {
            this.mContext = context;
            locationManager = TencentLocationManager.getInstance(mContext);
            locationRequest = TencentLocationRequest.create();
            // Updates are requested every 180000 ms, that is, every three minutes.
            locationRequest.setInterval(180000L);
        }

        @Override
        public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
            // A fix is dropped if its error code is non-zero, or if no listener is set yet (before
            // activate) or any longer (after deactivate).
            if (0 == error && mChangedListener != null) {
                Log.e("maplocation", "location: " + tencentLocation.getCity() + " " + tencentLocation.getProvider() + " " +tencentLocation.getBearing());
                // The map listener takes an android.location.Location, so latitude, longitude,
                // accuracy and bearing are copied into one under the Tencent provider name.
                Location location = new Location(tencentLocation.getProvider());
                location.setLatitude(tencentLocation.getLatitude());
                location.setLongitude(tencentLocation.getLongitude());
                location.setAccuracy(tencentLocation.getAccuracy());
                location.setBearing(tencentLocation.getBearing());

                mChangedListener.onLocationChanged(location);
                // Each accepted fix also asks homeViewModel for devices near these coordinates.
                homeViewModel.getNearDevice(tencentLocation.getLatitude(),tencentLocation.getLongitude());
            }
        }

        @Override
        public void onStatusUpdate(String s, int i, String s1) {

        }

        @Override
        public void activate(OnLocationChangedListener onLocationChangedListener) {
            mChangedListener = onLocationChangedListener;
            // Registers this object with the manager, so onLocationChanged starts receiving fixes
            // under the request built in the constructor.
            locationManager.requestLocationUpdates(locationRequest, this);
        }

        @Override
        public void deactivate() {
            locationManager.removeUpdates(this);
            // Once updates are removed, all references are dropped, so this instance no longer has
            // a manager, request or listener.
            mContext = null;
            locationManager = null;
            locationRequest = null;
            mChangedListener = null;
        }

        /**
         * Pause and resume only stop and restart updates and keep the listener, so they apply
         * between activate and deactivate.
         */
        public void onPause() {
            locationManager.removeUpdates(this);
        }

        public void onResume() {
            locationManager.requestLocationUpdates(locationRequest, this);
        }
    }

    private void addMarks(JsonArray array) {
        // Each call first wipes all overlays, so markers from earlier arrays are gone; an empty
        // array leaves no markers from this method.
        tencentMap.clearAllOverlays();
        for (int i=0;i<array.size();i++){
            JsonObject jsonObject = array.get(i).getAsJsonObject();
            // lat and lon are read as strings and parsed, so "39.9" becomes 39.9;
            // Double.parseDouble throws on a value that isn't a number, which ends the loop.
            LatLng latLng = new LatLng(Double.parseDouble(GsonUtil.getString(jsonObject,"lat")),Double.parseDouble(GsonUtil.getString(jsonObject,"lon")));

            // The element's name field becomes the marker's snippet.
            tencentMap.addMarker(new MarkerOptions(latLng)
                    .snippet(GsonUtil.getString(jsonObject,"name"))
                    .icon(BitmapDescriptorFactory
                            .defaultMarker(210.0f)));
        }
        // Returning false leaves the click unconsumed, so the map's default marker handling still
        // runs.
        tencentMap.setOnMarkerClickListener(marker -> {
            return false;
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mMapView !=null){
            mMapView.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mMapView != null) {
            mMapView.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }

}
