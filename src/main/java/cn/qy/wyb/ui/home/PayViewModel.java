/*
 * Sends payment and print-task requests through ServiceApi and publishes each outcome as a
 * ViewModelResult in LiveData for the UI. Every request runs on the io scheduler and calls back on
 * the main thread, where the private helpers set the LiveData values. The print flow takes its ids
 * from the caller for both payPrintOrder and createPrintTask. The charge and paper flows chain
 * steps: creating an order stores its machine code and oid in fields and pays it at once. A later
 * createChargeTask or createPaperTask reads those fields, so it must follow a successful create
 * call of the same flow.
 */
package cn.qy.wyb.ui.home;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import cn.qy.wyb.http.ServiceApi;
import cn.qy.wyb.http.retrofit.ApiResponseBody;
import cn.qy.wyb.http.retrofit.ServiceUtil;
import cn.qy.wyb.http.rxjava.ApiResponseErrorFunc;
import cn.qy.wyb.model.CreateOrderResult;
import cn.qy.wyb.model.PayInfo;
import cn.qy.wyb.ui.ViewModelResult;
import cn.qy.wyb.util.LogUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PayViewModel extends ViewModel {

    /**
     * Filled with payment details by payPrintOrder, payChargeOrder and payPaperOrder on success,
     * and with error text only by payPrintOrder.
     */
    private MutableLiveData<ViewModelResult<PayInfo>> payInfoResult=new MutableLiveData<>();
    /**
     * Besides task arrays, this also receives the error text from every charge and paper step,
     * including the order-creation and payment steps.
     */
    private MutableLiveData<ViewModelResult<JsonArray>> createTaskResult=new MutableLiveData<>();
    private MutableLiveData<ViewModelResult<PayInfo>> order=new MutableLiveData<>();
    /**
     * code and oid carry a created order from its create call to the matching task call. Both
     * flows share them, so creating a paper order overwrites a pending charge order's ids and the
     * reverse.
     */
    private String code="";
    private String oid=" ";

    public LiveData<ViewModelResult<PayInfo>> getPayInfoResult(){return payInfoResult;}

    public LiveData<ViewModelResult<JsonArray>> getCreateTaskResult(){return createTaskResult;}

    /**
     * setValue is used instead of postValue. This is valid only because every subscriber here
     * delivers via AndroidSchedulers.mainThread().
     */
    private void payInfoResultChanged(ViewModelResult<PayInfo> value){
        payInfoResult.setValue(value);
    }
    private void createTaskResultChanged(ViewModelResult<JsonArray> value){
        createTaskResult.setValue(value);
    }

    /**
     * All three values go into the body as strings under the order* keys. The price is sent
     * exactly as given, with no parsing.
     */
    public void payPrintOrder(String token,String machineCode,String id,String price){
        JsonObject params=new JsonObject();
        params.addProperty("orderId",id);
        params.addProperty("orderMachineCode",machineCode);
        params.addProperty("orderPrice",price);
        LogUtil.LogW("wq","价格："+price+"orderId:"+id+"orderMachineCode:"+machineCode);

        // The network call runs on Schedulers.io(), and the callbacks run on the main thread.
        // Failures first pass through ApiResponseErrorFunc via onErrorResumeNext before reaching
        // this subscriber.
        ServiceUtil.getServiceInstance(ServiceApi.class)
                .payPrintOrder(token,params)
                .onErrorResumeNext(new ApiResponseErrorFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponseBody<PayInfo>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The String constructor carries e.toString() as the failure text that
                        // observers read.
                        payInfoResultChanged(new ViewModelResult<>(e.toString()));
                    }

                    @Override
                    public void onNext(ApiResponseBody<PayInfo> result) {
                        // The payload is unwrapped from the response body with getResult() before
                        // it is published.
                        payInfoResultChanged(new ViewModelResult<>(result.getResult()));
                    }
                });
    }

    /**
     * The body uses the oid and machine_code keys. The cached code and oid fields are neither read
     * nor changed here.
     */
    public void createPrintTask(String token, String machineCode, String id){
        JsonObject params=new JsonObject();
        params.addProperty("oid",id);
        params.addProperty("machine_code",machineCode);

        ServiceUtil.getServiceInstance(ServiceApi.class)
                .createPrintTask(token,params)
                .onErrorResumeNext(new ApiResponseErrorFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponseBody<JsonArray>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        createTaskResultChanged(new ViewModelResult<>(e.toString()));
                    }

                    @Override
                    public void onNext(ApiResponseBody<JsonArray> result) {
                        createTaskResultChanged(new ViewModelResult<>(result.getResult()));
                    }
                });
    }



    /**
     * The request carries only the token. machineCode is held for the payment and task calls that
     * follow.
     */
    public void createChargeOrder(String token, String machineCode){
        ServiceUtil.getServiceInstance(ServiceApi.class)
                .createChargeOrder(token)
                .onErrorResumeNext(new ApiResponseErrorFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponseBody<CreateOrderResult>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        createTaskResultChanged(new ViewModelResult<>(e.toString()));
                    }

                    @Override
                    public void onNext(ApiResponseBody<CreateOrderResult> result) {
                        // The ids are stored before paying so the task call can find them.
                        // Example: machine "M1" with a returned oid "A" gives code="M1" and
                        // oid="A", then payChargeOrder(token,"M1","A"). A later createChargeTask
                        // sends {"oid":"A","machine_code":"M1"}.
                        code=machineCode;
                        oid=result.getResult().getOid();
                        payChargeOrder(token,machineCode,oid);
                    }
                });
    }

    /**
     * Called only from createChargeOrder's onNext. The oid parameter shadows the field of the same
     * name but holds the value just stored there.
     */
    private void payChargeOrder(String token, String machineCode, String oid) {
        JsonObject params=new JsonObject();
        params.addProperty("oid",oid);
        params.addProperty("machine_code",machineCode);
        ServiceUtil.getServiceInstance(ServiceApi.class)
                .payChargeOrder(token,params)
                .onErrorResumeNext(new ApiResponseErrorFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponseBody<PayInfo>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Success is published to payInfoResult, but failure goes to
                        // createTaskResult, so an observer needs both to see every outcome.
                        createTaskResultChanged(new ViewModelResult<>(e.toString()));
                    }

                    @Override
                    public void onNext(ApiResponseBody<PayInfo> result) {
                        payInfoResultChanged(new ViewModelResult<>(result.getResult()));
                    }
                });
    }

    /**
     * The body is built from the cached fields. After clearCache, or before any order succeeds,
     * the request goes out with whatever those fields hold.
     */
    public void createChargeTask(String token){
        JsonObject params=new JsonObject();
        params.addProperty("oid",oid);
        params.addProperty("machine_code",code);

        ServiceUtil.getServiceInstance(ServiceApi.class)
                .createChargeTask(token,params)
                .onErrorResumeNext(new ApiResponseErrorFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponseBody<JsonArray>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        createTaskResultChanged(new ViewModelResult<>(e.toString()));
                    }

                    @Override
                    public void onNext(ApiResponseBody<JsonArray> result) {
                        createTaskResultChanged(new ViewModelResult<>(result.getResult()));
                        // The ids are cleared only after success, so a failed task call can be
                        // repeated with the same order.
                        clearCache();
                    }
                });
    }

    /**
     * Mirrors createChargeOrder with the paper endpoints, sharing the same code and oid fields.
     */
    public void createPaperOrder(String token,String machineCode){
        ServiceUtil.getServiceInstance(ServiceApi.class)
                .createPaperOrder(token)
                .onErrorResumeNext(new ApiResponseErrorFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponseBody<CreateOrderResult>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        createTaskResultChanged(new ViewModelResult<>(e.toString()));
                    }

                    @Override
                    public void onNext(ApiResponseBody<CreateOrderResult> result) {
                        code=machineCode;
                        oid=result.getResult().getOid();
                        payPaperOrder(token,machineCode,oid);
                    }
                });
    }

    /**
     * Called only from createPaperOrder's onNext, with the oid just stored in the field.
     */
    private void payPaperOrder(String token, String machineCode, String oid) {
        JsonObject params=new JsonObject();
        params.addProperty("oid",oid);
        params.addProperty("machine_code",machineCode);
        ServiceUtil.getServiceInstance(ServiceApi.class)
                .payPaperOrder(token,params)
                .onErrorResumeNext(new ApiResponseErrorFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponseBody<PayInfo>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        createTaskResultChanged(new ViewModelResult<>(e.toString()));
                    }

                    @Override
                    public void onNext(ApiResponseBody<PayInfo> result) {
                        payInfoResultChanged(new ViewModelResult<>(result.getResult()));
                    }
                });

    }

    /**
     * Reads the cached code and oid set by createPaperOrder's success path.
     */
    public void createPaperTask(String token){
        JsonObject params=new JsonObject();
        params.addProperty("oid",oid);
        params.addProperty("machine_code",code);

        ServiceUtil.getServiceInstance(ServiceApi.class)
                .createPaperTask(token,params)
                .onErrorResumeNext(new ApiResponseErrorFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponseBody<JsonArray>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        createTaskResultChanged(new ViewModelResult<>(e.toString()));
                    }

                    @Override
                    public void onNext(ApiResponseBody<JsonArray> result) {
                        createTaskResultChanged(new ViewModelResult<>(result.getResult()));
                        clearCache();
                    }
                });
    }

    /**
     * Resets both cached ids to empty so a finished order is not reused by the next task call.
     */
    private void clearCache(){
        oid="";
        code="";
    }


}
