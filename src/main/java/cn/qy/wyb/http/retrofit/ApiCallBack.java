package cn.qy.wyb.http.retrofit;

public interface ApiCallBack<T> {
    void onSuccess(T t);

    void onError(ApiException e);
}
