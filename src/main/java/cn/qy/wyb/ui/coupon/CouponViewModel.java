/*
 * Fetches the user's coupons and sends order-state updates, publishing each outcome through
 * LiveData for a screen to observe. Both calls build a JSON body, send it with the token through
 * the service from ServiceUtil, and run on the io scheduler. They switch back to the main thread
 * before setting a value, because MutableLiveData.setValue must be called there. Each response
 * becomes one result: the success data, or the error's message.
 */
package cn.qy.wyb.ui.coupon;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import cn.qy.wyb.http.ServiceApi;
import cn.qy.wyb.http.retrofit.ApiResponseBody;
import cn.qy.wyb.http.retrofit.ServiceUtil;
import cn.qy.wyb.http.rxjava.ApiResponseErrorFunc;
import cn.qy.wyb.model.Coupon;
import cn.qy.wyb.ui.ViewModelResult;
import cn.qy.wyb.util.GsonUtil;
import cn.qy.wyb.util.LogUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CouponViewModel extends ViewModel {

    private static final String TAG = "CouponViewModel";
    /**
     * Holds the latest coupon page or error. Observers get only the newest value, so a later
     * request's result replaces an earlier one.
     */
    private MutableLiveData<ViewModelResult<List<Coupon.DataBean>>> couponData = new MutableLiveData<>();
    /**
     * Carries the row position after a successful order update, or the error message.
     */
    private MutableLiveData<ViewModelResult<Integer>> updateOrderResult = new MutableLiveData<>();

    public LiveData<ViewModelResult<List<Coupon.DataBean>>> getData() {
        return couponData;
    }

    public LiveData<ViewModelResult<Integer>> getUpdateOrderResult() {
        return updateOrderResult;
    }

    private void dataChanged(ViewModelResult<List<Coupon.DataBean>> data) {
        couponData.setValue(data);
    }

    private void updateOrderResultChanged(ViewModelResult<Integer> data) {
        updateOrderResult.setValue(data);
    }

    public void getCouponList(String token, String status, int pageNo) {
        JsonObject json = new JsonObject();
        json.addProperty("status", status);
        json.addProperty("pageNo", pageNo);
        // The page size is fixed at 20. The caller supplies pageNo, starting at 1.
        json.addProperty("pageSize", 20);
        ServiceUtil.getServiceInstance(ServiceApi.class).getUserCouponList(token, json)
                .onErrorResumeNext(new ApiResponseErrorFunc())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponseBody<List<Coupon.DataBean>>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.LogE(TAG, "onError: " + e.getMessage());
                        // A failed request still emits a value, so the observer can stop its
                        // loading indicators and roll back its page number.
                        dataChanged(new ViewModelResult<>(e.getMessage()));

                    }

                    @Override
                    public void onNext(ApiResponseBody<List<Coupon.DataBean>> listApiResponseBody) {
                        LogUtil.LogE(TAG, "coupon json: " + GsonUtil.toJson(listApiResponseBody));
                        // The body's result list is passed on whether empty or not. Empty pages
                        // are handled by the observer.
                        dataChanged(new ViewModelResult<>(listApiResponseBody.getResult()));
                    }
                });
    }

    /**
     * 订单状态修改
     */
    public void deleteOrder(String token, int position, String oid, String orderState) {
        JsonObject json = new JsonObject();
        json.addProperty("order_state", orderState);
        json.addProperty("oid", oid);
        ServiceUtil.getServiceInstance(ServiceApi.class).updateOrderState(token, json)
                .onErrorResumeNext(new ApiResponseErrorFunc())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponseBody<JsonArray>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        updateOrderResultChanged(new ViewModelResult<>(e.getMessage()));
                    }

                    @Override
                    public void onNext(ApiResponseBody<JsonArray> resultApiResponseBody) {
                        // The position captured from the call is sent back, so the observer knows
                        // which row the update was for. The response body itself is not read.
                        updateOrderResultChanged(new ViewModelResult<>(position));
                    }
                });
    }
}
