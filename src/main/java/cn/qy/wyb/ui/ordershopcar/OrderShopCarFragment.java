/*
 * Lists a user's unpaid orders for one machine, lets up to ten payable ones be selected, and pays
 * for them before a print task is created. getData asks OrderListViewModel for the list, and its
 * observer fills the recycler adapter. Row taps toggle each Order's checked flag and keep
 * selectNum in step. The sure button runs startPay, which joins the checked order ids into oids,
 * sums their prices into totalPrice and requests payment info, which is handed to WxUtil.wxPay. A
 * later PrintEvent, while MyApplication.taskType is 1, reuses oids to create the print task and
 * opens the auto-closing success page, whose RESULT_OK reloads the list.
 */
package cn.qy.wyb.ui.ordershopcar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.qy.wyb.R;
import cn.qy.wyb.base.BaseFragment;
import cn.qy.wyb.base.MyApplication;
import cn.qy.wyb.event.PrintEvent;
import cn.qy.wyb.model.Order;
import cn.qy.wyb.ui.home.PayViewModel;
import cn.qy.wyb.ui.orderlist.OrderListViewModel;
import cn.qy.wyb.ui.paysuccess.PaySuccessAutoFinishActivity;
import cn.qy.wyb.util.DoubleUtil;
import cn.qy.wyb.util.LogUtil;
import cn.qy.wyb.util.PreferencesUtils;
import cn.qy.wyb.widget.Recycler.BaseAdapter;
import cn.qy.wyb.widget.Recycler.BaseViewHolder;
import cn.qy.wyb.wxapi.WxUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderShopCarFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "OrderShopCarFragment";
    private static final int REQUEST_CODE = 1;

    private RecyclerView mRecyclerView;

    private OrderListViewModel mViewModel;
    private PayViewModel payViewModel;
    /**
     * oids and totalPrice are written by startPay and read again by startPrint, so a print task
     * uses the selection from the last pay attempt.
     */
    private String oids;
    private String machineCode;

    /**
     * Count of rows currently checked; only the row tap handler changes it, and it caps the count
     * at 10.
     */
    private int selectNum = 0;
    private double totalPrice;

    public static OrderShopCarFragment newInstance(Bundle bundle) {
        return new OrderShopCarFragment(bundle);
    }

    /**
     * The fragment manager recreates the fragment with this constructor and gives the arguments
     * back before onCreate.
     */
    public OrderShopCarFragment() {
    }

    /**
     * Requires a non-null bundle, kept as the fragment's arguments; the intent extras must carry
     * "code" or machineCode stays null and is sent as-is to the order list and pay calls.
     */
    public OrderShopCarFragment(Bundle bundle) {
        setArguments(bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        machineCode = getArguments().getString("code");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.order_shop_car_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Both view models are created before super.onActivityCreated, so any base-class hook run
        // from that call finds them set.
        mViewModel = ViewModelProviders.of(this).get(OrderListViewModel.class);
        payViewModel = ViewModelProviders.of(this).get(PayViewModel.class);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initView(View view) {
        mRecyclerView = view.findViewById(R.id.recyclerView);
        view.findViewById(R.id.sure).setOnClickListener(this);
        // Rows hold Order objects: bind redraws a row from its Order and onItemClick toggles that
        // Order, so the checked state lives in the data, not in the view.
        BaseAdapter adapter = new BaseAdapter(getActivity()) {
            @Override
            public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
                return new BaseViewHolder(
                        LayoutInflater.from(getActivity()).inflate(R.layout.item_order_shop, parent, false),
                        new BaseViewHolder.Callbacks2() {
                            @Override
                            public void bind(BaseViewHolder holder, Object object) {
                                Order order = (Order) object;
                                // Visibility is set in both branches because recycled holders may
                                // still show another row's state.
                                if (order.isChecked()) {
                                    holder.getView(R.id.checked_layout).setVisibility(View.VISIBLE);
                                } else {
                                    holder.getView(R.id.checked_layout).setVisibility(View.GONE);
                                }

                                // A pay_allow of 0 greys the row; any other value gets the normal
                                // background, but taps accept only a value of exactly 1.
                                if (order.getPay_allow() == 0) {
                                    holder.getView(R.id.ll_background).setBackgroundResource(R.color.color_order_useless);
                                } else {
                                    holder.getView(R.id.ll_background).setBackgroundResource(R.mipmap.order2);
                                }

                                holder.setText(R.id.orderId, String.format(getString(R.string.orderNum), order.getOrder_sn()));
                                holder.setText(R.id.money, "待支付");
                                holder.setText(R.id.createTime, String.format(getString(R.string.createTime), order.getCreate_time()));
                            }

                            @Override
                            public void onItemClick(BaseViewHolder holder, View view, int position) {
                                Order order = (Order) getData().get(position);
                                // Only rows with pay_allow exactly 1 can be toggled; other rows
                                // show a toast and return before selectNum changes.
                                if (1 == order.getPay_allow()) {
                                    order.setChecked(!order.isChecked());
                                    updateData(position, order);
                                } else {
                                    showTost("该设备不支持打印");
                                    return;
                                }
                                if(order.isChecked()){
                                    // Example: with 10 rows checked, checking an 11th makes
                                    // selectNum 11, so the row is unchecked again and the count is
                                    // put back to 10.
                                    selectNum++;
                                    if(selectNum>10){
                                        showTost("订单数量限制最多10单");
                                        // The row was already redrawn as checked by updateData
                                        // above, so it is redrawn unchecked.
                                        order.setChecked(false);
                                        updateData(position, order);
                                        selectNum = 10;
                                    }
                                }else{
                                    // Unchecking always lowers the count, since only checked rows
                                    // were counted.
                                    selectNum--;
                                }

                            }
                        });
            }
        };
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected void observerDataChanged() {

        // Every list result closes the progress dialog opened in getData, whether or not data came
        // back.
        mViewModel.getData().observe(this, result -> {
            dismissProgress();
            refreshList(result.getSuccessData());
        });
        // A success carries the payment info passed to WxUtil.wxPay; otherwise the error text is
        // shown as a long toast.
        payViewModel.getPayInfoResult().observe(this, result -> {
            dismissProgress();
            if (result.getSuccessData() != null) {
                WxUtil.wxPay(result.getSuccessData());
            } else {
                Toast.makeText(getActivity(), result.getError(), Toast.LENGTH_LONG).show();
            }
        });

        // A created print task closes the host activity; a failure keeps the page open and shows
        // the error.
        payViewModel.getCreateTaskResult().observe(this, result -> {
            dismissProgress();
            if (result.getSuccessData() == null) {
                showTost(result.getError());
            } else {
                getActivity().finish();
            }
        });
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    protected void getData() {
        // Loads page 1 of orders in state STATE_NOT_PAY for this machine with the stored login
        // token; the result arrives through the observer set in observerDataChanged.
        showProgress("");
        mViewModel.getOrderList(PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN),
                Order.STATE_NOT_PAY + "", 1, machineCode);

    }

    private void refreshList(List<Order> list) {
        BaseAdapter adapter = (BaseAdapter) mRecyclerView.getAdapter();
        // An empty list only shows a toast and leaves the rows already shown; any other list
        // replaces the adapter data.
        if (list != null && list.size() == 0) {
            Toast.makeText(getActivity(), "没有数据", Toast.LENGTH_LONG).show();
        } else {
            adapter.setData(list);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sure:
                if(selectNum>10){
                    showTost("订单数量限制最多10单");
                }else {
                    startPay();
                }
                break;
        }
    }

    /**
     * Reads the checked rows straight from the adapter data, so it uses the selection as currently
     * shown.
     */
    private void startPay() {
        BaseAdapter adapter = (BaseAdapter) mRecyclerView.getAdapter();
        List<Order> orders = adapter.getData();
        StringBuilder stringBuilder = new StringBuilder();
        // Recompute the selection from scratch on every attempt
        totalPrice = 0;
        oids = null;
        for (Order order : orders) {
            if (order.isChecked()) {
                // Example: checked orders with ids 5 and 8 build "5,8,", and oids becomes "5,8"
                // once the trailing comma is cut. With none checked, oids stays null.
                stringBuilder.append(order.getOrder_id()).append(",");
                // Double.parseDouble throws on a null or non-numeric final price, which ends the
                // whole pay attempt.
                totalPrice = DoubleUtil.add(totalPrice, Double.parseDouble(order.getOrder_price_final()));
                oids = stringBuilder.substring(0, stringBuilder.length() - 1);
            }
        }
        // TextUtils.isEmpty treats null as empty, so an empty selection ends here with a toast.
        if (TextUtils.isEmpty(oids)) {
            LogUtil.LogW(TAG, "订单为空");
            showTost("未选择订单");
        } else {
            showProgress("");
            LogUtil.LogD("PayViewModel", "payPrintOrder oids: " + oids + "-- machine:" + machineCode + " --- totalPrice: " + totalPrice);
            String token = PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN);
            // taskType 1 marks this payment as a print order; startPrint acts on a PrintEvent only
            // while the value is 1.
            MyApplication.taskType = 1;
            // The total is sent as the double's string form, for example 3.5 becomes "3.5".
            payViewModel.payPrintOrder(token, machineCode, oids, totalPrice + "");
        }
    }

    /**
     * Delivered on the main thread, so it can show progress and start an activity directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void startPrint(PrintEvent event) {
        LogUtil.LogD("EventBus", "Event  print ");
        if (MyApplication.taskType == 1) {
            showProgress("");
            String token = PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN);
            // Uses the oids and machineCode from the last startPay, and opens the success page at
            // once without waiting for createTaskResult.
            payViewModel.createPrintTask(token, machineCode, oids);
            Intent intent = new Intent(getActivity(), PaySuccessAutoFinishActivity.class);
            intent.putExtra("totalPrice",totalPrice + "");
            // Started from the fragment, so the pay-success result reaches its onActivityResult.
            startActivityForResult(intent,REQUEST_CODE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check avoids registering twice when onStart runs again, which EventBus rejects with
        // an exception. Registration lasts until onDestroy, so events still arrive while another
        // screen covers this one.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked. The success page returns RESULT_OK only when its
        // countdown ends, while its skip button leaves the default canceled result.
        if (resultCode == Activity.RESULT_OK) {
            //刷新页面
            getData();
        }
    }
}
