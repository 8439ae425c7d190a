package cn.qy.wyb.ui.coupon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.qy.wyb.R;
import cn.qy.wyb.base.BaseFragment;
import cn.qy.wyb.model.Coupon;
import cn.qy.wyb.util.PreferencesUtils;
import cn.qy.wyb.widget.Recycler.BaseAdapter;
import cn.qy.wyb.widget.Recycler.BaseViewHolder;
import cn.qy.wyb.widget.swiperefreshlayout.LSwipeRefreshLayout;

import java.util.List;

/**
 * One tab of CouponActivity: the coupons in one state, with pull to refresh and load more.
 */
public class CouponFragment extends BaseFragment {

    private static final String TAG = "CouponFragment";
    /**
     * The coupon state as a string, sent as the list request's status.
     */
    private String status;
    private int pageNo = 1;
    /**
     * 1 means the next response replaces the list, 2 means it is appended as a further page.
     */
    private int tag;
    private LSwipeRefreshLayout refresh;
    private RecyclerView recycler;
    private CouponViewModel mViewModel;

    public CouponFragment(String status) {
        this.status = status;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.coupon_fragment, container, false);
        return super.onCreateView(inflater, (ViewGroup) view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        mViewModel = ViewModelProviders.of(this).get(CouponViewModel.class);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initView(View v) {
        refresh = v.findViewById(R.id.coupon_refresh);
        recycler = v.findViewById(R.id.coupon_recycler);
        refresh.setSwipeRefreshListener(new LSwipeRefreshLayout.SwipeRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }

            @Override
            public void onLoadMore() {
                pageNo++;
                tag = 2;
                getCouponList();
            }
        });
        initAdapter();
    }

    private void initAdapter() {
        BaseAdapter adapter = new BaseAdapter(getActivity()) {
            @Override
            public BaseViewHolder getViewHolder(ViewGroup viewGroup, int viewType) {
                View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.item_coupon, viewGroup, false);
                return new BaseViewHolder(inflate, new BaseViewHolder.Callbacks() {
                    @Override
                    public void bind(BaseViewHolder holder, Object object, int position) {
                        Coupon.DataBean dataBean = (Coupon.DataBean) object;
                        TextView priceText = (TextView) holder.getView(R.id.num_coupon_price);//价格
                        TextView moneyText = (TextView) holder.getView(R.id.text_price);
                        TextView time = (TextView) holder.getView(R.id.text_content);
                        // Coupons are only chosen in CouponUnusedActivity; the tabs just list them.
                        holder.getView(R.id.end_checkbox).setVisibility(View.GONE);
                        priceText.setText(String.valueOf(dataBean.getCouponsPrice()));
                        moneyText.setText(dataBean.getCouponsName());
                        time.setText("·" + dataBean.getTypeDesc() + "\n·有效期至"
                                + dataBean.getCouponsEndtimeDesc());
                    }

                    @Override
                    public void onItemClick(BaseViewHolder holder, View view, int position) {

                    }
                });
            }
        };
        recycler.setAdapter(adapter);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected void observerDataChanged() {
        mViewModel.getData().observe(this, result -> {
            refresh.setRefreshing(false);
            refresh.setLoading(false);
            if (result.getSuccessData() == null) {
                showTost(result.getError());
                // a failed further page is asked for again next time
                if (tag == 2) pageNo--;
            } else {
                refreshList(result.getSuccessData());
            }
        });
    }

    private void refreshList(List<Coupon.DataBean> data) {
        BaseAdapter adapter = (BaseAdapter) recycler.getAdapter();
        switch (tag) {
            case 1:
                adapter.setData(data);
                if (data.size() == 0) {
                    showTost("没有优惠券");
                }
                break;
            case 2:
                if (data.size() == 0) {
                    // Stays on the last page that held coupons.
                    pageNo--;
                    showTost("已经到底啦，没有更多数据");
                    return;
                }
                adapter.addItems(data);
                break;
        }
    }

    @Override
    protected void getData() {
        pageNo = 1;
        tag = 1;
        getCouponList();
    }

    private void getCouponList() {
        mViewModel.getCouponList(PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN), status, pageNo);
    }

    @Override
    protected void lazyLoad() {

    }
}
