/*
 * Runs the two order requests on Rx's io scheduler and publishes each outcome on the main thread
 * through its own LiveData. Every published ViewModelResult holds either the data or an error
 * message. getOrderList posts a page of orders parsed from the response's "list" array.
 * deleteOrder posts back the adapter position it was given, so the caller can remove that row.
 */
package cn.qy.wyb.ui.orderlist;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import cn.qy.wyb.http.ServiceApi;
import cn.qy.wyb.http.retrofit.ApiResponseBody;
import cn.qy.wyb.http.retrofit.ServiceUtil;
import cn.qy.wyb.http.rxjava.ApiResponseErrorFunc;
import cn.qy.wyb.model.Order;
import cn.qy.wyb.ui.ViewModelResult;
import cn.qy.wyb.util.GsonUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrderListViewModel extends ViewModel {
    private static final String TAG="OrderListViewModel";
    /**
     * Holds the latest page of orders or an error message. Callers see it only as read-only
     * LiveData through getData.
     */
    private MutableLiveData<ViewModelResult<List<Order>>> orderData = new MutableLiveData<>();
    /**
     * Carries the row position of a successful state change, or an error message.
     */
    private MutableLiveData<ViewModelResult<Integer>> updateOrderResult = new MutableLiveData<>();

    public LiveData<ViewModelResult<List<Order>>> getData() {
        return orderData;
    }
    public LiveData<ViewModelResult<Integer>> getUpdateOrderResult() {
        return updateOrderResult;
    }
    private void dataChanged(ViewModelResult<List<Order>> result) {
        // setValue must run on the main thread, which the observeOn(mainThread) in both requests
        // guarantees.
        orderData.setValue(result);
    }

    private void updateOrderResultChanged(ViewModelResult<Integer> result) {
        updateOrderResult.setValue(result);
    }


    public void getOrderList(String token, String type, int pageNum,String machineCode) {
        // Request body: order_state is the filter (empty from the all-states tab), and curPage is
        // the page number. The page size is fixed at 20, so pageNum 2 sends curPage 2 with
        // pageSize 20.
        JsonObject param = new JsonObject();
        param.addProperty("order_state", type);
        param.addProperty("machine_code", machineCode);
        param.addProperty("curPage", pageNum);
        param.addProperty("pageSize", 20);
        ServiceUtil.getServiceInstance(ServiceApi.class)
                .getOrderList(token, param)
                .onErrorResumeNext(new ApiResponseErrorFunc())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponseBody<JsonObject>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure is published as an error result holding only the exception's
                        // message.
                        dataChanged(new ViewModelResult<List<Order>>(e.getMessage()));
                    }

                    @Override
                    public void onNext(ApiResponseBody<JsonObject> objectApiResponseBody) {
                        JsonObject json = objectApiResponseBody.getResult();
                        // The "list" array is serialized back to a string and parsed with a
                        // TypeToken, which yields a typed List of Order.
                        String str = json.getAsJsonArray("list").toString();
                        List<Order> list = GsonUtil.fromJson(str, new TypeToken<List<Order>>() {
                        }.getType());
                        dataChanged(new ViewModelResult<>(list));
                    }
                });
    }

    public void deleteOrder(String token,int position,String oid,String state){
        JsonObject param = new JsonObject();
        // The caller picks the new state: cancel for unpaid orders, and the delete value for all
        // others.
        param.addProperty("order_state", state);
        param.addProperty("oid", oid);
        ServiceUtil.getServiceInstance(ServiceApi.class)
                .updateOrderState(token,param)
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
                    public void onNext(ApiResponseBody<JsonArray> jsonArrayApiResponseBody) {
                        // The response body is not read. Success publishes only the position,
                        // which tells the fragment which row to remove.
                        updateOrderResultChanged(new ViewModelResult<>(position));
                    }
                });
    }
}
