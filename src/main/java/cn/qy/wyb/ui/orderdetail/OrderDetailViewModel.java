/*
 * Makes the two network calls for the order screen through ServiceApi and publishes each outcome
 * to its own LiveData, which OrderDetailFragment observes. Each request runs on the io scheduler
 * and delivers callbacks on the main thread. A success is wrapped as the response's result, and a
 * failure as its exception message, so the fragment tells them apart by a null success value.
 */
package cn.qy.wyb.ui.orderdetail;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import cn.qy.wyb.http.ServiceApi;
import cn.qy.wyb.http.retrofit.ApiResponseBody;
import cn.qy.wyb.http.retrofit.ServiceUtil;
import cn.qy.wyb.http.rxjava.ApiResponseErrorFunc;
import cn.qy.wyb.model.CreateOrderResult;
import cn.qy.wyb.ui.ViewModelResult;
import cn.qy.wyb.ui.login.UserInfo;
import cn.qy.wyb.util.GsonUtil;
import cn.qy.wyb.util.LogUtil;

import com.google.gson.JsonObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrderDetailViewModel extends ViewModel {
    private static final String TAG = "OrderDetailViewModel";
    /**
     * Each LiveData keeps its latest value and hands it to every new observer.
     */
    private MutableLiveData<ViewModelResult<CreateOrderResult>> resultData = new MutableLiveData<>();
    private MutableLiveData<ViewModelResult<UserInfo>> userInfoResult = new MutableLiveData<>();


    public LiveData<ViewModelResult<CreateOrderResult>> getData() {
        return resultData;
    }

    /**
     * setValue must run on the main thread, which the observeOn(mainThread) in each request
     * provides.
     */
    private void dataChanged(ViewModelResult<CreateOrderResult> result) {
        resultData.setValue(result);
    }

    LiveData<ViewModelResult<UserInfo>> getUserInfoResult() {
        return userInfoResult;
    }

    public void userInfoResultChanged(ViewModelResult<UserInfo> result) {
        userInfoResult.setValue(result);
    }

    /**
     * Builds the order body from the arguments; addProperty stores a null couponId as JsonNull.
     */
    public void createPrintOrder(Context context, String token, int fileNum,String fileId,String printType,String couponId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("file_num", fileNum);
        jsonObject.addProperty("print_type", printType);
        jsonObject.addProperty("file_id", fileId);
        jsonObject.addProperty("coupons_id", couponId);
        // Failures pass through ApiResponseErrorFunc, which supplies the stream that continues in
        // their place, before anything reaches onError.
        ServiceUtil.getServiceInstance(ServiceApi.class).createPrintOrder(token,jsonObject)
                .onErrorResumeNext(new ApiResponseErrorFunc())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponseBody<CreateOrderResult>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure publishes a result holding only the exception message, which
                        // the fragment shows in a toast.
                        dataChanged(new ViewModelResult<>(e.getMessage()));
                    }

                    @Override
                    public void onNext(ApiResponseBody<CreateOrderResult> createOrderResultApiResponseBody) {
                        // The server message is only logged. A null getResult is published as it
                        // stands, and the fragment treats it as a failure.
                        LogUtil.LogW(TAG,"responseDetail:"+createOrderResultApiResponseBody.getMessage());
                        dataChanged(new ViewModelResult<>(createOrderResultApiResponseBody.getResult()));
                    }
                });
    }

    /**
     * Same pipeline as createPrintOrder, but it publishes to userInfoResult.
     */
    public void getUserInfo(String token) {
        ServiceUtil.getServiceInstance(ServiceApi.class).getUserInfo(token)
                .onErrorResumeNext(new ApiResponseErrorFunc())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponseBody<UserInfo>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        userInfoResultChanged(new ViewModelResult<>(e.getMessage()));
                    }

                    @Override
                    public void onNext(ApiResponseBody<UserInfo> userInfoApiResponseBody) {
                        // The whole response is serialized to JSON only for this debug log.
                        LogUtil.LogD("getUserInfo", "responseBody: " + GsonUtil.toJson(userInfoApiResponseBody));
                        userInfoResultChanged(new ViewModelResult<>(userInfoApiResponseBody.getResult()));
                    }
                });
    }
}
