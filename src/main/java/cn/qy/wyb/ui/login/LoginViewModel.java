/*
 * Backs the login screens: it validates form input, calls ServiceApi for code or password login,
 * Wx login, phone and Wx binding, user info and a hide-pwd lookup, and posts each outcome to its
 * own LiveData. Every request builds a body and routes errors through ApiResponseErrorFunc, and
 * most wrap the result or error message in a ViewModelResult. Both login paths save the returned
 * token and binding flag to preferences, then chain a user-info request with that token, so they
 * report through userInfoResult just as getUserInfo does. sendVerification drives a per-second
 * countdown held in countDown. Form checks post LoginForm1State or LoginForm2State without any
 * network call.
 */
package cn.qy.wyb.ui.login;

import android.app.Activity;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import cn.qy.wyb.R;
import cn.qy.wyb.data.LoginRepository;
import cn.qy.wyb.data.Result;
import cn.qy.wyb.http.ServiceApi;
import cn.qy.wyb.http.retrofit.ApiResponseBody;
import cn.qy.wyb.http.retrofit.ServiceUtil;
import cn.qy.wyb.http.rxjava.ApiResponseErrorFunc;
import cn.qy.wyb.model.HidePwdInfo;
import cn.qy.wyb.model.LoggedInUser;
import cn.qy.wyb.ui.ViewModelResult;
import cn.qy.wyb.util.GsonUtil;
import cn.qy.wyb.util.LogUtil;
import cn.qy.wyb.util.PreferencesUtils;
import cn.qy.wyb.util.Utils;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginViewModel extends ViewModel {

    private static final String TAG = "LoginViewModel";
    /**
     * Each state or result lives in a private MutableLiveData and is handed out by a getter typed
     * as LiveData, so observers cannot set it and only this model posts values.
     */
    private MutableLiveData<LoginForm1State> loginFormState = new MutableLiveData<>();
    private MutableLiveData<LoginForm2State> loginForm2State = new MutableLiveData<>();
    /**
     * Carries the seconds left, or -1 with a message when sending a code fails; every value goes
     * through countChanged.
     */
    private MutableLiveData<CountState> countState = new MutableLiveData<>();
    private MutableLiveData<LoginResult> loginResult = new MutableLiveData<>();
    private MutableLiveData<ViewModelResult<WxLoginInfo>> wxLoginResult = new MutableLiveData<>();
    private MutableLiveData<ViewModelResult<LoginInfo>> bindPhoneResult = new MutableLiveData<>();
    private MutableLiveData<ViewModelResult<UserInfo>> userInfoResult = new MutableLiveData<>();
    private MutableLiveData<ViewModelResult<HidePwdInfo.DataBean>> hidePwdResult = new MutableLiveData<>();
    private MutableLiveData<ViewModelResult<Boolean>> bindWxResult = new MutableLiveData<>();
    /** The running countdown of the last code sent; a new one or the end of this model ends it. */
    private Subscription countDown;
    /**
     * Read only by loginResultChanged; set once by the constructor.
     */
    private LoginRepository loginRepository;

    /**
     * Package-private, so the UI gets instances through LoginViewModelFactory rather than building
     * them itself.
     */
    LoginViewModel(LoginRepository loginRepository) {
        this.loginRepository = loginRepository;
    }

    public LiveData<LoginForm1State> getLoginForm1State() {
        return loginFormState;
    }

    public LiveData<LoginForm2State> getLoginForm2State() {
        return loginForm2State;
    }

    LiveData<LoginResult> getLoginResult() {
        return loginResult;
    }

    LiveData<CountState> getCurrentCount() {
        return countState;
    }

    LiveData<ViewModelResult<WxLoginInfo>> getWxLoginResult() {
        return wxLoginResult;
    }

    LiveData<ViewModelResult<LoginInfo>> getBindPhoneResult() {
        return bindPhoneResult;
    }

    LiveData<ViewModelResult<UserInfo>> getUserInfoResult() {
        return userInfoResult;
    }

    LiveData<ViewModelResult<HidePwdInfo.DataBean>> getHidePwdInfoResult() {
        return hidePwdResult;
    }

    LiveData<ViewModelResult<Boolean>> getBindWxResult() {
        return bindWxResult;
    }

    // loginType 0: verification code, 1: password
    public void login(int loginType, String username, String verification, Activity activity) {
        // A loginType other than 0 or 1 matches neither branch and sends nothing; for type 1 the
        // verification argument is passed on as the password.
        if (loginType == 0) {
            loginWithVerify(username, verification, activity);
        } else if (loginType == 1) {
            loginWithPwd(username, verification, activity);
        }
    }

    /**
     * Reports through userInfoResult, not loginResult: a UserInfo on success, or the error message
     * from either of the two chained requests.
     */
    protected void loginWithVerify(String phone, String verification, Activity activity) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("mobile", phone);
        jsonObject.addProperty("msgCode", verification);
        // flatMap makes the user-info request wait for the login answer, and the token and binding
        // flag are written to preferences before it is sent, so they stay stored even if the
        // user-info request then fails.
        ServiceUtil.getServiceInstance(ServiceApi.class).doLogin(jsonObject)
                .onErrorResumeNext(new ApiResponseErrorFunc<>())
                .flatMap(loginResponse -> {
                    Log.d(TAG, "Login: response received");
                    // The result is turned into a string and parsed again to get a JsonObject; a
                    // result that is not a JSON object makes getAsJsonObject throw inside flatMap,
                    // which ends in onError.
                    JsonObject answer = GsonUtil.getJsonElement(loginResponse.getResult().toString()).getAsJsonObject();
                    String token = GsonUtil.getString(answer, "token");
                    String isWxBind = GsonUtil.getString(answer, "isWxBinding");
                    PreferencesUtils.putString(activity, PreferencesUtils.KEY_TOKEN, token);
                    PreferencesUtils.putString(activity, PreferencesUtils.KEY_WX_BIND, isWxBind);
                    return ServiceUtil.getServiceInstance(ServiceApi.class).getUserInfo(token);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponseBody<UserInfo>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.LogE(TAG, "验证码错误信息：" + e.getMessage());
                        // The error message becomes the failure form of ViewModelResult, so
                        // observers get either a UserInfo or a message.
                        userInfoResultChanged(new ViewModelResult<>(e.getMessage()));
                    }

                    @Override
                    public void onNext(ApiResponseBody<UserInfo> apiResponseBody) {
                        LogUtil.LogW(TAG, "验证码错误信息：");
                        userInfoResultChanged(new ViewModelResult<UserInfo>(apiResponseBody.getResult()));
                    }
                });
    }

    /**
     * Same chain as loginWithVerify but against doLoginTest with a pwd field; its outcome also
     * lands in userInfoResult.
     */
    protected void loginWithPwd(String phone, String pwd, Activity activity) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("mobile", phone);
        jsonObject.addProperty("pwd", pwd);
        ServiceUtil.getServiceInstance(ServiceApi.class).doLoginTest(jsonObject)
                .onErrorResumeNext(new ApiResponseErrorFunc<>())
                .flatMap(loginResponse -> {
                    Log.d(TAG, "Login: response received");
                    JsonObject answer = GsonUtil.getJsonElement(loginResponse.getResult().toString()).getAsJsonObject();
                    String token = GsonUtil.getString(answer, "token");
                    String isWxBind = GsonUtil.getString(answer, "isWxBinding");
                    PreferencesUtils.putString(activity, PreferencesUtils.KEY_TOKEN, token);
                    PreferencesUtils.putString(activity, PreferencesUtils.KEY_WX_BIND, isWxBind);
                    return ServiceUtil.getServiceInstance(ServiceApi.class).getUserInfo(token);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponseBody<UserInfo>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        userInfoResultChanged(new ViewModelResult<>(e.getMessage()));
                    }

                    @Override
                    public void onNext(ApiResponseBody<UserInfo> apiResponseBody) {
                        userInfoResultChanged(new ViewModelResult<UserInfo>(apiResponseBody.getResult()));
                    }
                });
    }

    /**
     * Asks the server to send a code to the phone; the countdown starts only after a successful
     * answer.
     */
    public void sendVerification(String phone) {
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        ServiceUtil.getServiceInstance(ServiceApi.class).sendVerification(map)
                .onErrorResumeNext(new ApiResponseErrorFunc())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponseBody>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed send posts -1 with the error message and starts no countdown.
                        countChanged(-1, e.getMessage());
                    }

                    @Override
                    public void onNext(ApiResponseBody responseBody) {
                        Log.d(TAG, GsonUtil.toJson(responseBody));
                        int time = 60;
                        // count down from time - 1 to 0, one tick per second
                        if (countDown != null) {
                            countDown.unsubscribe();
                        }
                        // interval fires at once, so the first tick maps 0 to 59 and the 60th,
                        // after 59 seconds, maps 59 to 0; take(time) then completes the stream,
                        // and every tick arrives on the main thread.
                        countDown = Observable.interval(0, 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                                .take(time)
                                .map(aLong -> time - (aLong + 1))
                                .subscribe(new Observer<Long>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // An error in the timer reuses the -1 failure signal with
                                        // a fixed message.
                                        countChanged(-1, "请求失败");
                                    }

                                    @Override
                                    public void onNext(Long aLong) {
                                        countChanged(aLong.intValue(), "");
                                    }
                                });

                    }
                });
    }

    /**
     * Exchanges the code for login data and posts a WxLoginInfo, or the error message, to
     * wxLoginResult.
     */
    public void wxLogin(String code) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        ServiceUtil.getServiceInstance(ServiceApi.class).wxLogin(body)
                .onErrorResumeNext(new ApiResponseErrorFunc())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponseBody<JsonObject>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        wxLoginResultChanged(new ViewModelResult<>(e.getMessage()));
                    }

                    @Override
                    public void onNext(ApiResponseBody<JsonObject> jsonObjectApiResponseBody) {
                        JsonObject jsonObject = jsonObjectApiResponseBody.getResult();
                        // The result is serialized back to JSON and parsed into WxLoginInfo
                        // through GsonUtil.
                        wxLoginResultChanged(new ViewModelResult<WxLoginInfo>(GsonUtil.fromJson(GsonUtil.toJson(jsonObject), WxLoginInfo.class)));
                    }
                });
    }

    /**
     * Shares userInfoResult with both login paths, so an observer sees only the latest of these
     * calls without knowing which one produced it.
     */
    public void getUserInfo(String token) {
        ServiceUtil.getServiceInstance(ServiceApi.class).getUserInfo(token)
                .onErrorResumeNext(new ApiResponseErrorFunc())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponseBody<UserInfo>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        userInfoResultChanged(new ViewModelResult<>(e.getMessage()));
                    }

                    @Override
                    public void onNext(ApiResponseBody<UserInfo> infoApiResponseBody) {
                        LogUtil.LogD("getUserInfo", "responseBody: " + GsonUtil.toJson(infoApiResponseBody));
                        userInfoResultChanged(new ViewModelResult<UserInfo>(infoApiResponseBody.getResult()));
                    }
                });
    }

    /**
     * The outcome is posted to bindWxResult: true, or the error message.
     */
    public void bindWx(String code) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        ServiceUtil.getServiceInstance(ServiceApi.class).bindWx(body)
                .onErrorResumeNext(new ApiResponseErrorFunc())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponseBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        bindWxResult.setValue(new ViewModelResult<>(e.getMessage()));
                    }

                    @Override
                    public void onNext(ApiResponseBody o) {
                        // Any successful emission counts as bound; the response body itself is not
                        // read.
                        bindWxResult.setValue(new ViewModelResult<>(Boolean.TRUE));
                    }
                });
    }

    /**
     * Sends unionid, openid, mobile and the verification under the key code, then posts the
     * result, parsed into LoginInfo, or the error message, to bindPhoneResult.
     */
    public void bindMobile(String mobile, String verification, String unionid, String openid) {
        JsonObject body = new JsonObject();
        body.addProperty("unionid", unionid);
        body.addProperty("openid", openid);
        body.addProperty("mobile", mobile);
        body.addProperty("code", verification);
        ServiceUtil.getServiceInstance(ServiceApi.class).bindMobile(body)
                .onErrorResumeNext(new ApiResponseErrorFunc())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponseBody>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        bindPhoneResultChanged(new ViewModelResult<>(e.getMessage()));
                    }

                    @Override
                    public void onNext(ApiResponseBody msgBody) {
                        bindPhoneResultChanged(new ViewModelResult<LoginInfo>(GsonUtil.fromJson(GsonUtil.toJson(msgBody.getResult()), LoginInfo.class)));
                    }
                });
    }

    /**
     * Sends the type to hidePwdLogin and posts the result, parsed into HidePwdInfo.DataBean, or
     * the error message, to hidePwdResult.
     */
    public void getHidePwdInfo(String type) {
        JsonObject body = new JsonObject();
        body.addProperty("type", type);
        ServiceUtil.getServiceInstance(ServiceApi.class).hidePwdLogin(body)
                .onErrorResumeNext(new ApiResponseErrorFunc())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponseBody>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        hidePwdInfoResultChanged(new ViewModelResult<>(e.getMessage()));
                    }

                    @Override
                    public void onNext(ApiResponseBody apiResponseBody) {
                        LogUtil.LogW("Login:", "hide pwd result:" + GsonUtil.toJson(apiResponseBody));
                        hidePwdInfoResultChanged(new ViewModelResult<HidePwdInfo.DataBean>(GsonUtil.fromJson(GsonUtil.toJson(apiResponseBody.getResult()), HidePwdInfo.DataBean.class)));
                    }
                });
    }

    /**
     * count is unboxed, so a null count throws NullPointerException; -1 marks a failed send, other
     * values are seconds left.
     */
    public void countChanged(Integer count, String msg) {
        countState.setValue(new CountState(count.intValue(), msg));
    }

    /**
     * The phone is checked first, so only its error shows while it is invalid; the code error
     * appears only for a valid phone, and with both valid the form is marked valid.
     */
    public void loginDataChanged(String username, String password) {
        if (!isPhoneValid(username)) {
            loginFormState.setValue(new LoginForm1State(R.string.invalid_username, null));
        } else if (!isVerificationValid(password)) {
            loginFormState.setValue(new LoginForm1State(null, R.string.invalid_password));
        } else {
            loginFormState.setValue(new LoginForm1State(true));
        }
    }

    /**
     * Only the phone is checked here; the verification argument is not read.
     */
    public void loginData2Changed(String phone, String verification) {
        if (!isPhoneValid(phone)) {
            loginForm2State.setValue(new LoginForm2State(R.string.invalid_username, null));
        } else {
            loginForm2State.setValue(new LoginForm2State(true));
        }
    }

    /**
     * The responseBody argument is not read; the outcome comes from loginRepository.login, where
     * Success maps to a LoggedInUserView with the display name and anything else to login_failed.
     */
    public void loginResultChanged(ApiResponseBody responseBody) {
        Result<LoggedInUser> result = loginRepository.login("", "");

        if (result instanceof Result.Success) {
            LoggedInUser data = ((Result.Success<LoggedInUser>) result).getData();
            loginResult.setValue(new LoginResult(new LoggedInUserView(data.getDisplayName())));
        } else {
            loginResult.setValue(new LoginResult(R.string.login_failed));
        }
    }

    public void wxLoginResultChanged(ViewModelResult<WxLoginInfo> wxLoginInfoViewModelResult) {
        wxLoginResult.setValue(wxLoginInfoViewModelResult);
    }

    public void bindPhoneResultChanged(ViewModelResult<LoginInfo> loginInfoViewModelResult) {
        bindPhoneResult.setValue(loginInfoViewModelResult);
    }

    public void userInfoResultChanged(ViewModelResult<UserInfo> userInfoViewModelResult) {
        userInfoResult.setValue(userInfoViewModelResult);
    }

    public void hidePwdInfoResultChanged(ViewModelResult<HidePwdInfo.DataBean> hidePwdInfoViewModelResult) {
        hidePwdResult.setValue(hidePwdInfoViewModelResult);
    }

    @Override
    protected void onCleared() {
        // Stops the countdown so no tick posts to countState after the model is cleared.
        if (countDown != null) {
            countDown.unsubscribe();
        }
    }

    // Checks that the phone is a valid mobile number
    public boolean isPhoneValid(String phone) {
        // A null phone is rejected here before Utils.isMobileNO sees it.
        if (phone == null) {
            return false;
        }
        return Utils.isMobileNO(phone);
    }

    // The verification code must have 4 characters
    private boolean isVerificationValid(String verification) {
        // trim runs first, so " 1234 " passes while "12345" and null fail.
        return verification != null && verification.trim().length() == 4;
    }
}
