/*
 * Runs the three network calls for the membership screen with RxJava and hands the results to the
 * fragment through two LiveData values: the tier list and the user info. Each call maps errors
 * through ApiResponseErrorFunc, runs on the io scheduler and delivers on the main thread, where
 * LiveData.setValue is allowed. payMember's errors share the tier-list LiveData. Its success goes
 * straight to WxUtil.wxPay and sets no LiveData.
 */
package cn.qy.wyb.ui.recharge;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import cn.qy.wyb.http.ServiceApi;
import cn.qy.wyb.http.retrofit.ApiResponseBody;
import cn.qy.wyb.http.retrofit.ServiceUtil;
import cn.qy.wyb.http.rxjava.ApiResponseErrorFunc;
import cn.qy.wyb.model.MemberInfo;
import cn.qy.wyb.model.PayInfo;
import cn.qy.wyb.ui.ViewModelResult;
import cn.qy.wyb.ui.login.UserInfo;
import cn.qy.wyb.util.GsonUtil;
import cn.qy.wyb.util.LogUtil;
import cn.qy.wyb.wxapi.WxUtil;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RechargeViewModel extends ViewModel {
    /**
     * Tier-list results. This LiveData also carries the error messages from payMember.
     */
    private MutableLiveData<ViewModelResult<List<MemberInfo.DataBean>>> data = new MutableLiveData<>();
    private MutableLiveData<ViewModelResult<UserInfo>> userInfoResult = new MutableLiveData<>();

    public LiveData<ViewModelResult<List<MemberInfo.DataBean>>> getData() {
        return data;
    }

    /**
     * Package-private, and read by the fragment in the same package.
     */
    LiveData<ViewModelResult<UserInfo>> getUserInfoResult() {
        return userInfoResult;
    }

    public void userInfoResultChanged(ViewModelResult<UserInfo> value) {
        this.userInfoResult.setValue(value);
    }

    /**
     * setValue needs the main thread. This is reached only from callbacks delivered through
     * observeOn(mainThread).
     */
    private void dataChanged(ViewModelResult<List<MemberInfo.DataBean>> value) {
        this.data.setValue(value);
    }

    public void getUserInfo(String token) {
        ServiceUtil.getServiceInstance(ServiceApi.class)
                .getUserInfo(token)
                .onErrorResumeNext(new ApiResponseErrorFunc())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponseBody<UserInfo>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error message becomes the ViewModelResult error, so getSuccessData
                        // is null in the observer, which then shows a toast.
                        userInfoResultChanged(new ViewModelResult<>(e.getMessage()));
                    }

                    @Override
                    public void onNext(ApiResponseBody<UserInfo> responseBody) {
                        LogUtil.LogD("getUserInfo", "responseBody: " + GsonUtil.toJson(responseBody));
                        // If the body has no result, the observer receives a null success and
                        // handles it as a failure.
                        userInfoResultChanged(new ViewModelResult<>(responseBody.getResult()));
                    }
                });
    }

    public void getMemberInfo(String token) {
        Map<String, Integer> params = new HashMap<>();
        // Only page 1, with up to 10 tiers, is requested. Any further tiers are not fetched.
        params.put("pageNo",1);
        params.put("pageSize",10);
        ServiceUtil.getServiceInstance(ServiceApi.class)
                .getMemberList(token , params)
                .onErrorResumeNext(new ApiResponseErrorFunc())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponseBody<List<MemberInfo.DataBean>>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dataChanged(new ViewModelResult<>(e.getMessage()));
                    }

                    @Override
                    public void onNext(ApiResponseBody<List<MemberInfo.DataBean>> listApiResponseBody) {
                        LogUtil.LogD("OrderDetailViewModel", "getMemberInfo: " + GsonUtil.toJson(listApiResponseBody));
                        dataChanged(new ViewModelResult<>(listApiResponseBody.getResult()));
                    }
                });
    }

    public void payMember(String token, String memberId) {
        JsonObject memberBody = new JsonObject();
        // The id travels as a JSON string, for example {"memberId":"2"}. A null memberId is added
        // as JSON null.
        memberBody.addProperty("memberId", memberId);
        ServiceUtil.getServiceInstance(ServiceApi.class)
                .payMember(token, memberBody)
                .onErrorResumeNext(new ApiResponseErrorFunc())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponseBody<PayInfo>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Pay failures land in the tier-list LiveData, so the fragment shows them
                        // through its first observer.
                        dataChanged(new ViewModelResult<>(e.getMessage()));
                    }

                    @Override
                    public void onNext(ApiResponseBody<PayInfo> payInfoBody) {
                        LogUtil.LogD("OrderDetailViewModel", "getMemberInfo: " + GsonUtil.toJson(payInfoBody));
                        // The server's pay info is passed to WxUtil and no LiveData is set here.
                        // The fragment reacts to a PrintEvent instead.
                        WxUtil.wxPay(payInfoBody.getResult());
                    }

                });
    }

    public void getMemberList() {

    }

}
