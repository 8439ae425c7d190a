/*
 * Shows one paged, pull-to-refresh list of orders for a single state filter. From a row the user
 * can cancel or delete the order by sliding it, or start paying for an unpaid order by scanning a
 * code. The filter and tab indices arrive in the arguments Bundle and are read back in onCreate.
 * Requests go through OrderListViewModel, and the results come back through LiveData observers.
 * These observers use the shared fields pageNum and tag to decide between replacing the list (tag
 * 1, set by getData) and appending to it (tag 2, set by load-more). Once a payment is confirmed,
 * camera permission is requested and MyCaptureActivity is opened. onActivityResult then passes the
 * scanned machine code on to OrderShopCarActivity.
 */
package cn.qy.wyb.ui.orderlist;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.qy.wyb.R;
import cn.qy.wyb.base.BaseFragment;
import cn.qy.wyb.model.Order;
import cn.qy.wyb.model.PayInfo;
import cn.qy.wyb.ui.MyCaptureActivity;
import cn.qy.wyb.ui.ViewModelResult;
import cn.qy.wyb.ui.dialog.BaseDialogFragment;
import cn.qy.wyb.ui.home.PayViewModel;
import cn.qy.wyb.ui.ordershopcar.OrderShopCarActivity;
import cn.qy.wyb.util.LogUtil;
import cn.qy.wyb.util.PreferencesUtils;
import cn.qy.wyb.widget.Recycler.BaseAdapter;
import cn.qy.wyb.widget.Recycler.BaseViewHolder;
import cn.qy.wyb.widget.swiperefreshlayout.LSwipeRefreshLayout;
import cn.qy.wyb.wxapi.WxUtil;

import com.d.lib.slidelayout.SlideLayout;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.List;

public class OrderListFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "OrderListFragment";
    /**
     * Request code given to startActivityForResult for the scanner and matched again in
     * onActivityResult.
     */
    private static final int REQUEST_CODE = 1;
    private boolean isPrepared;
    private String type;
    private RecyclerView mRecyclerView;
    private LSwipeRefreshLayout mRefreshLayout;
    private OrderListViewModel mViewModel;
    private int curPosition;
    private int tabNo;
    /**
     * One-based page number of the latest request. getData resets it to 1 and load-more increments
     * it. It is decremented again when a further page comes back empty or fails.
     */
    private int pageNum = 1;
    private PayViewModel payViewModel;
    /**
     * Tells refreshList what the pending result is for: 1 is a first-page load that replaces the
     * list, and 2 is load-more, which appends. It is set just before each request and read when
     * the result arrives.
     */
    private int tag;
    /**
     * Id of the order whose payment was last confirmed in the pay dialog.
     */
    private String oid;

    /**
     * The fragment manager recreates the fragment with this constructor and gives the arguments
     * back before onCreate.
     */
    public OrderListFragment() {
    }

    public OrderListFragment(String type) {
        // Same as the three-argument form with position 0 and tab 0.
        this(type, 0, 0);
    }

    /**
     * type is the order state as a string, or empty for every state. The values are kept as the
     * fragment's arguments and read in onCreate.
     */
    public OrderListFragment(String type,int curPosition,int tabNo) {
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putInt("curPosition", curPosition);
        args.putInt("tabNo", tabNo);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.type = getArguments().getString("type");
        this.curPosition = getArguments().getInt("curPosition");
        this.tabNo = getArguments().getInt("tabNo");
    }


    public static OrderListFragment newInstance(String type) {
        // Equivalent to the single-argument constructor.
        return new OrderListFragment(type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_list_fragment, container, false);
        // The inflated layout is passed to the base class as the ViewGroup argument, so the cast
        // requires the layout's root to be a ViewGroup.
        return super.onCreateView(inflater, (ViewGroup) view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Both ViewModels are scoped to this fragment, so each tab page has its own instances and
        // LiveData. observerDataChanged dereferences them, so they must already be set by then.
        mViewModel = ViewModelProviders.of(this).get(OrderListViewModel.class);
        payViewModel = ViewModelProviders.of(this).get(PayViewModel.class);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initView(View v) {
        mRecyclerView = v.findViewById(R.id.recyclerView);
        mRefreshLayout = v.findViewById(R.id.swipe);
        // Pull-down restarts from page 1 via getData. Pull-up asks for the next page. For example,
        // after the first page it sends curPage 2 with tag 2.
        mRefreshLayout.setSwipeRefreshListener(new LSwipeRefreshLayout.SwipeRefreshListener() {
            @Override
            public void onRefresh() {
                getData();

            }

            @Override
            public void onLoadMore() {
                pageNum++;
                tag = 2;
                getOrderList();
            }
        });
        initData();
    }


    private void initData() {
        // Rows are bound through Callbacks2: bind fills a row and wires its buttons, and
        // onItemClick handles the pay flow.
        BaseAdapter adapter = new BaseAdapter(getActivity()) {
            @Override
            public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
                return new BaseViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_order, parent, false), new BaseViewHolder.Callbacks2() {

                    @Override
                    public void bind(BaseViewHolder holder, Object object) {
                        Order order = (Order) object;
                        // order_state arrives as a string and is parsed to compare with the Order
                        // constants. Non-numeric text throws NumberFormatException.
                        int state = Integer.parseInt(order.getOrder_state());
                        TextView tvMoney = (TextView) holder.getView(R.id.money);
                        TextView status = (TextView) holder.getView(R.id.order_status);
                        TextView delete = (TextView) holder.getView(R.id.delete);
                        // Holders are reused, so the button label is reset to its default on every
                        // bind. Only unpaid rows then switch it to the cancel label.
                        delete.setText("删除");
                        // Each known state sets the background, the status text and the money
                        // line. When the final price is null, the money view shows the state text
                        // in yellow instead of an amount. A state outside these three keeps
                        // whatever the reused holder last showed.
                        if (Order.STATE_CANCEL == state) {
                            holder.getView(R.id.layout).setBackgroundResource(R.mipmap.order3);
                            if (order.getOrder_price_final()==null){
                                tvMoney.setTextColor(getResources().getColor(R.color.color_yellow2));
                                holder.setText(R.id.money, String.format(getString(R.string.money), "已取消"));
                            }else {
                                tvMoney.setTextColor(getResources().getColor(R.color.color_black));
                                holder.setText(R.id.money, String.format(getString(R.string.money), order.getOrder_price_final()));
                            }
                            status.setText("已取消");
                        } else if (Order.STATE_NOT_PAY == state) {
                            holder.getView(R.id.layout).setBackgroundResource(R.mipmap.order2);
                            if (order.getOrder_price_final()==null){
                                // Here the text is set directly, without the money format string
                                // used in the cancelled branch.
                                tvMoney.setText("待支付");
                                tvMoney.setTextColor(getResources().getColor(R.color.color_yellow2));
                            }else {
                                tvMoney.setTextColor(getResources().getColor(R.color.color_black));
                                holder.setText(R.id.money, String.format(getString(R.string.money), order.getOrder_price_final()));
                            }
                            status.setText("待支付");
                            delete.setText("取消");

                        } else if (Order.STATE_COMPLETE == state) {
                            holder.getView(R.id.layout).setBackgroundResource(R.mipmap.order1);
                            if (order.getOrder_price_final()==null){
                                tvMoney.setText("已完成");
                                tvMoney.setTextColor(getResources().getColor(R.color.color_yellow2));
                            }else {
                                tvMoney.setTextColor(getResources().getColor(R.color.color_black));
                                holder.setText(R.id.money, String.format(getString(R.string.money), order.getOrder_price_final()));
                            }
                            status.setText("已完成");
                        }
                        holder.setText(R.id.orderId, String.format(getString(R.string.orderNum), order.getOrder_sn()));
                        holder.setText(R.id.createTime, String.format(getString(R.string.createTime), order.getCreate_time()));
                        SlideLayout slideLayout = (SlideLayout) holder.getView(R.id.slideLayout);
                        slideLayout.setEnable(true);
                        // The position is read at click time rather than at bind time, so it still
                        // matches the row after earlier rows have been removed.
                        delete.setOnClickListener(v -> {
                            deleteOrder(holder.getAdapterPosition(), order.getOrder_id(), order.getOrder_state());
                            slideLayout.close();
                        });
                        // When the row is slid open, a tap only closes it. Otherwise only unpaid
                        // orders react, going to onItemClick. Cancelled and completed rows ignore
                        // the tap.
                        slideLayout.setOnClickListener(v -> {
                            if (slideLayout.isOpen()) {
                                slideLayout.close();
                                return;
                            }
                            int orderState = Integer.parseInt(order.getOrder_state());
                            if (Order.STATE_CANCEL == orderState) {
                            } else if (Order.STATE_NOT_PAY == orderState) {
                                onItemClick(holder, v, holder.getAdapterPosition());
                            } else if (Order.STATE_COMPLETE == orderState) {
                            }
                        });
                    }
                    @Override
                    public void onItemClick(BaseViewHolder holder, View view, int position) {
                        // The order is looked up again by adapter position in the adapter's
                        // current data list.
                        Order order = (Order) getData().get(position);
                        int orderState = Integer.parseInt(order.getOrder_state());
                        if (Order.STATE_CANCEL == orderState) {
                        } else if (Order.STATE_NOT_PAY == orderState) {
                            // Payment is offered only when file_status is exactly "1". Any other
                            // value shows a toast instead.
                            if ("1".contentEquals(order.getFile_status())){
                                showPayDialog(position,order);
                            }else{
                                showTost("该订单已经过期");
                            }
                        } else if (Order.STATE_COMPLETE == orderState) {
                        }
                    }


                });
            }
        };
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        isPrepared = true;
    }

    /**
     * An unpaid order is moved to the cancel state. Any other order is sent with STATE_DELETE. The
     * progress indicator stays up until the update observer dismisses it.
     */
    private void deleteOrder(int position, String oid, String orderState) {
        showProgress("");
        String token = PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN);
        LogUtil.LogW(TAG, "orderState:"+orderState);
        if (String.valueOf(Order.STATE_NOT_PAY).contentEquals(orderState)){
            mViewModel.deleteOrder(token, position, oid, String.valueOf(Order.STATE_CANCEL));
        }else {
            mViewModel.deleteOrder(token, position, oid, Order.STATE_DELETE);
        }
    }

    private void showPayDialog(int position,Order order) {

        // The dialog shows the order number. On confirm, the camera permission is requested, and
        // the scanner opens only if it is granted. A denial does nothing.
        BaseDialogFragment.newInstance("确认支付", String.format(getString(R.string.orderNum), order.getOrder_sn()), new BaseDialogFragment.CallBack() {
            @Override
            public void doPositive() {
                oid = order.getOrder_id();
                RxPermissions rxPermissions = new RxPermissions(getActivity());
                rxPermissions.request(Manifest.permission.CAMERA).subscribe(granted -> {
                    if (granted){
                        Intent intent = new Intent(getActivity(), MyCaptureActivity.class);
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                });
            }
        }).show(getFragmentManager(), "dialog");
    }

    @Override
    protected void observerDataChanged() {
        // Every list result first dismisses the progress indicator. Successful data goes to
        // refreshList, which uses tag to pick replace or append.
        mViewModel.getData().observe(this, new Observer<ViewModelResult<List<Order>>>() {
            @Override
            public void onChanged(ViewModelResult<List<Order>> result) {
                dismissProgress();
                if (result.getSuccessData() != null) {
                    LogUtil.LogW(TAG, "获取到数据：");
                    refreshList(result.getSuccessData());
                } else {
                    showTost(result.getError());
                    // the indicators stop, and a failed further page is asked for again next time
                    mRefreshLayout.setRefreshing(false);
                    mRefreshLayout.setLoading(false);
                    if (tag == 2) pageNum--;
                }
            }
        });
        // The success value is the adapter position passed to deleteOrder, and that row is
        // removed. The all-states tab (empty type) then reloads from page 1, while filtered tabs
        // only drop the row.
        mViewModel.getUpdateOrderResult().observe(this, new Observer<ViewModelResult<Integer>>() {
            @Override
            public void onChanged(ViewModelResult<Integer> result) {
                dismissProgress();
                if (result.getSuccessData() != null) {
                    LogUtil.LogW(TAG, "delete item position" + result.getSuccessData());
                    deleteItem(result.getSuccessData());
                    if (type.isEmpty()) {
                        LogUtil.LogW(TAG, "type is null");
                        getData();
                    }
                } else {
                    showTost(result.getError());
                }
            }
        });
        payViewModel.getPayInfoResult().observe(this, new Observer<ViewModelResult<PayInfo>>() {
            @Override
            public void onChanged(ViewModelResult<PayInfo> result) {
                // Passes the result's success data straight to WxUtil.wxPay.
                WxUtil.wxPay(result.getSuccessData());
            }
        });
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    protected void getData() {

        // Each full reload starts from page 1 with tag 1, so the result replaces the list instead
        // of being appended.
        pageNum = 1;
        tag =1;
        getOrderList();
    }


    @Override
    public void onClick(View v) {

    }

    private void getOrderList() {
        String token = PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN);
        // Sends the current filter and pageNum, with an empty machine code.
        mViewModel.getOrderList(token, type, pageNum,"");
    }

    private void refreshList(List<Order> list) {
        LogUtil.LogW(TAG, "数据数量："+list.size());
        if (list ==null) {
            return;
        }
        BaseAdapter adapter = (BaseAdapter) mRecyclerView.getAdapter();
        // Only tags 1 and 2 are handled. For any other value the result is ignored and neither
        // indicator is stopped.
        switch (tag) {
            case 1:
                mRefreshLayout.setRefreshing(false);
                LogUtil.LogW(TAG, "type:" + type + "currentPos:" + curPosition + " tabNo："+tabNo);
                // An empty first page empties the list and shows a toast.
                if (list.size()==0){
                    Toast.makeText(getActivity(), "没有数据", Toast.LENGTH_LONG).show();
                }
                // setData replaces the whole list, so an empty first page clears any rows left
                // from before.
                adapter.setData(list);

                break;
            case 2:  //上拉加载更多
                mRefreshLayout.setLoading(false);
                // An empty page while loading more means the end was reached; pageNum goes back,
                // so the next load-more asks for that page again.
                if (list.size() == 0) {
                    showTost("已经到底啦，没有更多数据");
                    pageNum--;
                    return;
                }
                // addItems appends the new page below the rows already shown.
                adapter.addItems(list);
                break;
        }
    }

    private void deleteItem(int position) {
        BaseAdapter adapter = (BaseAdapter) mRecyclerView.getAdapter();
        // The position comes back from the ViewModel unchanged from the one captured on click.
        adapter.removeData(position);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the scanner's request code is handled, and only when it returned an Intent with
        // extras.
        if (requestCode == REQUEST_CODE && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            // result_type: 1 = scan succeeded, 2 = scan failed
            if (bundle.getInt("result_type") == 1) {
                // The scanned machine code is handed to OrderShopCarActivity under the "code" extra.
                String result = bundle.getString("result_string");
                Intent intent = new Intent(getActivity(), OrderShopCarActivity.class);
                // If the scan contains "machine_code=", only the text after it is sent. For
                // example "...?machine_code=A12" gives "A12". A scan without the marker is sent
                // whole.
                intent.putExtra("code",result.contains("machine_code=") ? result.split("machine_code=")[1] : result);
                startActivity(intent);

            } else if (bundle.getInt("result_type") == 2) {
                Toast.makeText(getActivity(), "解析二维码失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void startPay(String payInfo) {
        String token = PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN);
    }
}
