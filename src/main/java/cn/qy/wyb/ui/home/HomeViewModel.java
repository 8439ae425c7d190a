/*
 * Holds the home screen's LiveData and issues its network requests. getBanners and getNearDevice
 * call the service on an IO thread, map errors through ApiResponseErrorFunc and deliver on the
 * main thread. There, setValue, which must run on the main thread, publishes the result for
 * HomeFragment's observers.
 */
package cn.qy.wyb.ui.home;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import cn.qy.wyb.http.ServiceApi;
import cn.qy.wyb.http.retrofit.ApiResponseBody;
import cn.qy.wyb.http.retrofit.ServiceUtil;
import cn.qy.wyb.http.rxjava.ApiResponseErrorFunc;
import cn.qy.wyb.http.rxjava.BaseSubscriber;
import cn.qy.wyb.model.Banner;
import cn.qy.wyb.util.GsonUtil;
import cn.qy.wyb.util.LogUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HomeViewModel extends ViewModel {

    private String TAG = "HomeViewModel";

    /**
     * Holds the "list" array from the latest nearby-device response.
     */
    private MutableLiveData<JsonArray> devices = new MutableLiveData<>();
    private MutableLiveData<List<Banner>> bannerResult = new MutableLiveData<>();

    private MutableLiveData<String> mText;

    public HomeViewModel() {
        // mText starts with a fixed placeholder that the fragment shows in its text view.
        mText = new MutableLiveData<>();
        mText.setValue("This is home fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }

    public LiveData<JsonArray> getDevices() {
        return devices;
    }

    public LiveData<List<Banner>> getBannerResult() {
        return bannerResult;
    }

    public void getBanners() {
        ServiceUtil.getServiceInstance(ServiceApi.class).getBanners()
                .onErrorResumeNext(new ApiResponseErrorFunc())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<ApiResponseBody<List<Banner>>>() {
                    @Override
                    public void onNext(ApiResponseBody<List<Banner>> response) {
                        // The result list is logged as JSON and then published unchanged.
                        Log.d("Banner", GsonUtil.toJson(response.getResult()));
                        bannerResultChanged(response.getResult());
                    }
                });
    }

    public void getNearDevice(double latitude, double longitude) {
        // Only the first page of up to 20 entries is requested. Latitude and longitude are the fix
        // passed in by the location source, and online is always sent as 1.
        JsonObject params = new JsonObject();
        params.addProperty("latitude", latitude);
        params.addProperty("longitude", longitude);
        params.addProperty("online", 1);
        params.addProperty("curPage", 1);
        params.addProperty("pageSize", 20);
        ServiceUtil.getServiceInstance(ServiceApi.class).getNearDevice(params)
                .onErrorResumeNext(new ApiResponseErrorFunc())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<ApiResponseBody<JsonObject>>() {
                    @Override
                    public void onNext(ApiResponseBody<JsonObject> response) {
                        LogUtil.LogW(TAG, "getNearDevice " + response.getResult().toString());
                        // Only the "list" array of the result object is kept; the rest of the
                        // response is logged but not stored.
                        JsonArray array = GsonUtil.getJsonArray(response.getResult(), "list");
                        nearDeviceChanged(array);
                    }
                });
    }

    private void nearDeviceChanged(JsonArray array) {
        // Each value replaces the previous one, and the fragment replaces the markers with it.
        devices.setValue(array);
    }

    /**
     * As in nearDeviceChanged, each call replaces the previous list for the observers.
     */
    private void bannerResultChanged(List<Banner> banners) {
        bannerResult.setValue(banners);
    }
}
