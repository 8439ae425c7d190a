package cn.qy.wyb.http;

import cn.qy.wyb.http.retrofit.ApiResponseBody;
import cn.qy.wyb.model.Banner;
import cn.qy.wyb.model.Coupon;
import cn.qy.wyb.model.CreateOrderResult;
import cn.qy.wyb.model.MemberInfo;
import cn.qy.wyb.model.PayInfo;
import cn.qy.wyb.ui.login.UserInfo;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import rx.Observable;

/**
 * The app's server API. Every answer is {"code":..,"message":..,"result":..}; calls that act for a
 * user send its token in the "token" header.
 */
public interface ServiceApi {

    // ---- login ----
    @POST("api/sms/send")
    Observable<ApiResponseBody<JsonObject>> sendVerification(@QueryMap Map<String, String> params);

    // {mobile, msgCode} -> {token, isWxBinding}
    @POST("api/login")
    Observable<ApiResponseBody<JsonObject>> doLogin(@Body JsonObject body);

    // {mobile, pwd} -> {token, isWxBinding}
    @POST("api/login/pwd")
    Observable<ApiResponseBody<JsonObject>> doLoginTest(@Body JsonObject body);

    @POST("api/logout")
    Observable<ApiResponseBody<JsonObject>> doLoginOut(@Header("token") String token);

    @GET("api/user/info")
    Observable<ApiResponseBody<UserInfo>> getUserInfo(@Header("token") String token);

    // {code} -> {isBinding, token, unionid, openid}
    @POST("api/wx/login")
    Observable<ApiResponseBody<JsonObject>> wxLogin(@Body JsonObject body);

    @POST("api/wx/bind")
    Observable<ApiResponseBody<JsonObject>> bindWx(@Body JsonObject body);

    // {unionid, openid, mobile, code} -> {token}
    @POST("api/wx/bindMobile")
    Observable<ApiResponseBody<JsonObject>> bindMobile(@Body JsonObject body);

    // {type} -> HidePwdInfo.DataBean
    @POST("api/login/hidePwd")
    Observable<ApiResponseBody<JsonObject>> hidePwdLogin(@Body JsonObject body);

    // ---- home ----
    @GET("api/banners")
    Observable<ApiResponseBody<List<Banner>>> getBanners();

    // {latitude, longitude, online, curPage, pageSize} -> {list: [Device]}
    @POST("api/device/near")
    Observable<ApiResponseBody<JsonObject>> getNearDevice(@Body JsonObject body);

    // ---- print orders ----
    @Multipart
    @POST("api/file/upload")
    Observable<ApiResponseBody<JsonObject>> uploadFile(@Query("print_type") String printType, @Header("token") String token,
                                                       @Part MultipartBody.Part file);

    // {file_num, print_type, file_id, coupons_id} -> CreateOrderResult
    @POST("api/order/create")
    Observable<ApiResponseBody<CreateOrderResult>> createPrintOrder(@Header("token") String token, @Body JsonObject body);

    // {order_state, machine_code, curPage, pageSize} -> {list: [Order]}
    @POST("api/order/list")
    Observable<ApiResponseBody<JsonObject>> getOrderList(@Header("token") String token, @Body JsonObject body);

    // {order_state, oid}
    @POST("api/order/state")
    Observable<ApiResponseBody<JsonArray>> updateOrderState(@Header("token") String token, @Body JsonObject body);

    // {orderId, orderMachineCode, orderPrice} -> PayInfo
    @POST("api/order/pay")
    Observable<ApiResponseBody<PayInfo>> payPrintOrder(@Header("token") String token, @Body JsonObject body);

    // {oid, machine_code}
    @POST("api/task/print")
    Observable<ApiResponseBody<JsonArray>> createPrintTask(@Header("token") String token, @Body JsonObject body);

    // ---- charge and paper ----
    @POST("api/charge/create")
    Observable<ApiResponseBody<CreateOrderResult>> createChargeOrder(@Header("token") String token);

    @POST("api/charge/pay")
    Observable<ApiResponseBody<PayInfo>> payChargeOrder(@Header("token") String token, @Body JsonObject body);

    @POST("api/task/charge")
    Observable<ApiResponseBody<JsonArray>> createChargeTask(@Header("token") String token, @Body JsonObject body);

    @POST("api/paper/create")
    Observable<ApiResponseBody<CreateOrderResult>> createPaperOrder(@Header("token") String token);

    @POST("api/paper/pay")
    Observable<ApiResponseBody<PayInfo>> payPaperOrder(@Header("token") String token, @Body JsonObject body);

    @POST("api/task/paper")
    Observable<ApiResponseBody<JsonArray>> createPaperTask(@Header("token") String token, @Body JsonObject body);

    // ---- coupons and members ----
    // {status, pageNo, pageSize}
    @POST("api/coupon/list")
    Observable<ApiResponseBody<List<Coupon.DataBean>>> getUserCouponList(@Header("token") String token, @Body JsonObject body);

    @GET("api/member/list")
    Observable<ApiResponseBody<List<MemberInfo.DataBean>>> getMemberList(@Header("token") String token, @QueryMap Map<String, Integer> params);

    // {memberId} -> PayInfo
    @POST("api/member/pay")
    Observable<ApiResponseBody<PayInfo>> payMember(@Header("token") String token, @Body JsonObject body);
}
