/*
 * Converts any upstream throwable into an ApiException through ExceptionHandle and re-emits it as
 * an error, for use with onErrorResumeNext.
 */
package cn.qy.wyb.http.rxjava;

import cn.qy.wyb.http.ExceptionHandle;

import rx.Observable;
import rx.functions.Func1;

/**
 *  web异常处理操作符
 */
public class ApiResponseErrorFunc<T> implements Func1<Throwable, Observable<T>> {
    @Override
    public Observable<T> call(Throwable throwable) {
        return Observable.error(ExceptionHandle.handleException(throwable));
    }
}
