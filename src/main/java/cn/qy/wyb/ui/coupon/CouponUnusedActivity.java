/*
 * Lets the user pick one unused coupon from a paged list and returns its name and id to the
 * calling screen as the activity result. Requests go through CouponViewModel with the stored
 * token, the unused state and pageNo. The LiveData observer passes each page to refreshData, which
 * either replaces the list on a refresh or appends to it on load more. dataBeans mirrors the
 * adapter's list, so positions from the checkbox map index it directly.
 */
package cn.qy.wyb.ui.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.qy.wyb.R;
import cn.qy.wyb.base.BaseActivity;
import cn.qy.wyb.model.Coupon;
import cn.qy.wyb.util.LogUtil;
import cn.qy.wyb.util.PreferencesUtils;
import cn.qy.wyb.util.Utils;
import cn.qy.wyb.widget.Recycler.BaseAdapter;
import cn.qy.wyb.widget.Recycler.BaseViewHolder;
import cn.qy.wyb.widget.swiperefreshlayout.LSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CouponUnusedActivity extends BaseActivity {

    private static final String TAG = "CouponUnusedActivity";
    private LSwipeRefreshLayout refresh;
    private RecyclerView recycler;
    private CouponViewModel mViewModel;
    private String status;
    private int pageNo;
    /**
     * Kind of the pending request: 1 for a first-page refresh, 2 for loading the next page. The
     * observer and refreshData both branch on it.
     */
    private int tag;
    /**
     * Holds at most one entry, because checking a box clears the map before adding its position.
     * Keys are adapter positions, which also index dataBeans.
     */
    private HashMap<Integer, Boolean> checkedPositions = new HashMap<>();
    /**
     * True while bind sets the checkbox itself, so the change listener skips notifyDataSetChanged
     * during binding.
     */
    private boolean onBind;
    List<Coupon.DataBean> dataBeans = new ArrayList<>();
    /**
     * Last position checked. It is not cleared on uncheck, so checkedPositions decides whether a
     * selection still exists.
     */
    private int selectedPosition;

    public CouponUnusedActivity(){
        this.status = String.valueOf(Coupon.STATE_UNUSED);
        this.pageNo = 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mViewModel = ViewModelProviders.of(this).get(CouponViewModel.class);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_unused_activity);
        refresh=findViewById(R.id.coupon_refresh);
        recycler = findViewById(R.id.coupon_recycler);
        // The adapter must exist before any result arrives, because refreshData reads it back from
        // the recycler and casts it.
        initAdapter();
        initRefresh();
        observerDataChanged();
        getData();

    }

    private void initRefresh() {
        refresh.setSwipeRefreshListener(new LSwipeRefreshLayout.SwipeRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }

            @Override
            public void onLoadMore() {
                // The page number advances before the request; an empty or failed further page
                // rolls it back, so the next load-more asks for that page again.
                pageNo++;
                tag = 2;
                getCouponList();
            }
        });
    }

    /**
     * Restarts from page 1 as a full refresh. It is used for the first load and for
     * pull-to-refresh.
     */
    private void getData(){
        pageNo = 1;
        tag = 1;
        getCouponList();
    }

    private void getCouponList(){
        // Sends the request without waiting. The page arrives later through the observer in
        // observerDataChanged, so pageNo and tag must already describe this request.
        mViewModel.getCouponList(PreferencesUtils.getString(this, PreferencesUtils.KEY_TOKEN), status, pageNo);
    }

    private void observerDataChanged(){
        mViewModel.getData().observe(this, result -> {
            // Missing success data counts as failure for both kinds of request, and the list and
            // dataBeans stay as they were.
            if (result.getSuccessData() == null){
                showToast("没有获取到优惠券");
                refresh.setRefreshing(false);
                if (tag == 2) pageNo--;
            }else {
                refreshData(result.getSuccessData());
            }
            // Loading is cleared on data and on failure alike.
            refresh.setLoading(false);
        });
    }

    /**
     * Keeps dataBeans equal to the adapter's list. Example: page 1 returns 20 coupons, so
     * dataBeans holds 20. Load more for page 2 returns 5, and both grow to 25. Page 3 returns
     * none, so the toast shows and pageNo goes from 3 back to 2.
     */
    private void refreshData(List<Coupon.DataBean> data) {
        if (data == null) return;
        BaseAdapter adapter = (BaseAdapter) recycler.getAdapter();
        switch (tag) {
            case 1:
                refresh.setRefreshing(false);
                // keep dataBeans and the marks in step with the adapter's replaced list
                dataBeans.clear();
                checkedPositions.clear();
                adapter.setData(data);
                adapter.notifyDataSetChanged();
                // An empty first page leaves everything cleared and stops here, since there is
                // nothing to add.
                if (data.size() == 0) {
                    showToast("没有优惠券");
                    return;
                }
                break;
            case 2:
                if (data.size() == 0) {
                    showToast("已经到底啦，没有更多数据");
                    pageNo--;
                    return;
                }
                adapter.addItems(data);
                break;
        }
        // Reached only with a non-empty page, after the adapter has taken the same items.
        dataBeans.addAll(data);
    }

    private void setAdapterData(List<Coupon.DataBean> beans){
        BaseAdapter adapter = (BaseAdapter) recycler.getAdapter();
        adapter.setData(beans);
    }

    private void initAdapter() {
        BaseAdapter adapter = new BaseAdapter(this) {
            @Override
            public BaseViewHolder getViewHolder(ViewGroup viewGroup, int viewType) {
                View inflate = LayoutInflater.from(CouponUnusedActivity.this).inflate(R.layout.item_coupon, viewGroup, false);
                return new BaseViewHolder(inflate, new BaseViewHolder.Callbacks() {
                    @Override
                    public void bind(BaseViewHolder holder, Object object, int position) {
                        Coupon.DataBean dataBean = (Coupon.DataBean) object;
                        TextView priceText = (TextView) holder.getView(R.id.num_coupon_price);//价格
                        TextView moneyText = (TextView) holder.getView(R.id.text_price);
                        TextView time = (TextView) holder.getView(R.id.text_content);
                        LinearLayout icon = (LinearLayout) holder.getView(R.id.img_coupon);
                        LinearLayout content = (LinearLayout) holder.getView(R.id.middle_layout);
                        RelativeLayout end_checkbox = (RelativeLayout) holder.getView(R.id.end_checkbox);
                        RelativeLayout end_layout = (RelativeLayout) holder.getView(R.id.end_layout);
                        CheckBox checkBox = (CheckBox) holder.getView(R.id.checkbox_coupon);

                        // Turns the item into a selectable row: the content is indented by 25 dp
                        // and the end section is swapped for the checkbox area.
                        content.setPadding(Utils.dpToPx(25,getResources()),
                                0, 0, 0);
                        end_layout.setVisibility(View.GONE);
                        end_checkbox.setVisibility(View.VISIBLE);

                        // The listener is set before the checked state below, so setChecked fires
                        // it. onBind stops that call from starting another full rebind.
                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                if (isChecked){
                                    // Clearing first keeps the selection to one row. The
                                    // notifyDataSetChanged below rebinds the other rows so their
                                    // boxes read unchecked from the map.
                                    checkedPositions.clear();
                                    selectedPosition = position;
                                    checkedPositions.put(position,true);
                                }else {
                                    checkedPositions.remove(position);
                                }
                                if(!onBind) notifyDataSetChanged();
                            }
                        });

                        // The checked state comes only from checkedPositions, because a recycled
                        // CheckBox may still show another row's state.
                        onBind = true;
                        if(checkedPositions != null && checkedPositions.containsKey(position)){
                            checkBox.setChecked(true);
                        }else checkBox.setChecked(false);
                        onBind = false;

                        priceText.setText(String.valueOf(dataBean.getCouponsPrice()));
                        moneyText.setText(dataBean.getCouponsName());
                        time.setText("·" + dataBean.getTypeDesc() + "\n·有效期至"
                                + dataBean.getCouponsEndtimeDesc());
                        icon.setBackground(getResources().getDrawable(R.mipmap.one_penny_unused));
                    }

                    @Override
                    public void onItemClick(BaseViewHolder holder, View view, int position) {
                        CheckBox checkBox = (CheckBox) holder.getView(R.id.checkbox_coupon);
                        // Toggling the box runs the listener above, so a row tap and a box tap
                        // update the selection the same way.
                        checkBox.setChecked(!checkBox.isChecked());
                    }
                });
            }
        };
        recycler.setAdapter(adapter);
        recycler.setLayoutManager(new LinearLayoutManager(CouponUnusedActivity.this));
    }

    private int getSelectedPosition(){
        return selectedPosition;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogUtil.LogW(TAG,"回退成功");
        String couponName = null;
        String couponId = null;
        // A coupon is returned only while its box is checked; otherwise no result is set.
        if (dataBeans.size() > 0 && dataBeans!= null && checkedPositions.containsKey(getSelectedPosition())){
            // selectedPosition indexes dataBeans, which matches the adapter's positions. The id is
            // sent as a string.
            couponName = dataBeans.get(getSelectedPosition()).getCouponsName();
            couponId = dataBeans.get(getSelectedPosition()).getIdX()+"";
            Intent intent = new Intent();
            LogUtil.LogW(TAG,"textName:"+couponName+" couponId:"+couponId);
            intent.putExtra("coupon_name",couponName);
            intent.putExtra("id",couponId);
            // The caller gets RESULT_OK with the extras "coupon_name" and "id". Any menu item
            // leads here, since the item id is not checked, and super handles the item in both
            // branches.
            setResult(RESULT_OK,intent);
            finish();
        }else LogUtil.LogW(TAG,"dataBeans为空");
        return super.onOptionsItemSelected(item);
    }

}
