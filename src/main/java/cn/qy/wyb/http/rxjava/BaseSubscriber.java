/*
 * RxJava subscriber that hands each emitted item to an ApiCallBack's onSuccess; on failure it logs
 * the message, converts the throwable through ExceptionHandle and passes the resulting
 * ApiException to the callback's onError when a callback is set.
 */
package cn.qy.wyb.http.rxjava;

import cn.qy.wyb.http.ExceptionHandle;
import cn.qy.wyb.http.retrofit.ApiCallBack;
import cn.qy.wyb.http.retrofit.ApiException;
import cn.qy.wyb.util.LogUtil;

import rx.Subscriber;

public class BaseSubscriber<T> extends Subscriber<T> {

    private ApiCallBack mCallBack;
    private static final String TAG = "BaseSubscriber";

    /**
     * Leaves the callback null, so onError only logs.
     */
    public BaseSubscriber(){

    }
    public BaseSubscriber(ApiCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        LogUtil.LogE(TAG,"onError:"+e.getMessage());
        ApiException httpError = ExceptionHandle.handleException(e);
        if (mCallBack != null) {
            mCallBack.onError(httpError);
        }
    }

    @Override
    public void onNext(T t) {
        mCallBack.onSuccess(t);

    }
}
