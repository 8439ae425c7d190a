/*
 * Shows the membership tiers the server offers as an image banner with a title, a description and
 * a pay button, and starts payment for the tier on screen. getData asks the view model for the
 * tier list. Its observer fills the banner images and the tier fields, then asks for the user
 * info, whose observer either disables the button for an existing member or labels it for the
 * chosen tier. Paying goes through the view model. The PrintEvent handler opens a dialog with the
 * tier description and reloads the user info. The fields vipContent, btnNameId and memberId carry
 * the tier on screen from the banner callbacks to the button and the dialog.
 */
package cn.qy.wyb.ui.recharge;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import cn.qy.wyb.R;
import cn.qy.wyb.base.BaseFragment;
import cn.qy.wyb.event.PrintEvent;
import cn.qy.wyb.model.MemberInfo;
import cn.qy.wyb.ui.login.UserInfo;
import cn.qy.wyb.util.LogUtil;
import cn.qy.wyb.util.PreferencesUtils;
import cn.qy.wyb.widget.Recycler.BaseAdapter;
import cn.qy.wyb.widget.banner.BannerLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RechargeFragment extends BaseFragment implements View.OnClickListener{
    private static final String TAG = "RechargeFragment";
    private static final String IS_MEMBER = "isSuperMember";
    /**
     * Image for the ordinary tier. When the server returns more than one tier it is put first in
     * the banner, and the super-tier image follows it.
     */
    private static final String ORDINARY_PNG = "https://cdn.printshop.example/app/Vip.png";
    private static final String SUPER_PNG = "https://cdn.printshop.example/app/superVip.png";
    /**
     * Description of the tier on screen, set only in setMemberText.
     */
    private String vipContent;
    /**
     * String resource for the pay button label of the tier on screen. It stays 0 until
     * setMemberText runs.
     */
    private int btnNameId;
    /**
     * Id of the tier on screen, which the pay button sends. It stays null until setMemberText has
     * run.
     */
    private String memberId;
    private String memberName;
    private boolean isMember;
    private BannerLayout recyclerBanner;
    /**
     * Banner image URLs. The adapter is given this same list, so filling it and then calling
     * setData refreshes the banner.
     */
    private ArrayList<String>  memberPNGs= new ArrayList<>();
    private RechargeMemberAdapter rechargeMemberAdapter;
    /**
     * Tiers from the server in server order. Banner page i reads entry i.
     */
    private List<MemberInfo.DataBean> memberInfo = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private BaseAdapter adapter;
    private AlertDialog alertDialog;

    private RechargeViewModel mViewModel;

    private TextView textViewMemberType, textViewMemberContent;
    private Button open;

    public static RechargeFragment newInstance() {
        return new RechargeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Scoped to this fragment, so its requests and results are not shared with the host
        // activity.
        mViewModel = ViewModelProviders.of(this).get(RechargeViewModel.class);
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.recharge_fragment, container, false);
        init(rootView);
        // Guarded because EventBus throws when the same subscriber registers twice. The matching
        // unregister is in onDestroyView.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return super.onCreateView(inflater, rootView, savedInstanceState);
    }

    private void init(View rootView) {
        recyclerBanner = rootView.findViewById(R.id.recycler);
        textViewMemberType = rootView.findViewById(R.id.text_member_type);
        textViewMemberContent = rootView.findViewById(R.id.text_member_content);
        // The adapter holds memberPNGs itself, which is still empty here. Images are added after
        // the tier list loads.
        rechargeMemberAdapter = new RechargeMemberAdapter(getContext(), memberPNGs);
        recyclerBanner.setAdapter(rechargeMemberAdapter);
        open = rootView.findViewById(R.id.open);
        open.setOnClickListener(this);
        getActivity().getIntent();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.LogE(TAG, "onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors the registration in onCreateView, so a destroyed view no longer receives
        // PrintEvent and opens no dialog.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * length is the number of banner images. With one image, the text is set at once. With more
     * than one, the first page's tier is set at once and the text changes when scrolling stops.
     */
    private void changeMemberText(BannerLayout banner, Button open, List<MemberInfo.DataBean> data, int length) {
        // Single tier: its title picks the texts. A title that matches neither literal leaves the
        // tier fields and memberId unset.
        if (length == 1) {
            if ("超级会员".contentEquals(data.get(0).getTitle())) {
                setMemberText(data, open, 0, R.string.recharge_member_title2, R.string.recharge_super_member);
            } else if ("普通会员".contentEquals(data.get(0).getTitle())) {
                setMemberText(data, open, 0, R.string.recharge_member_title1, R.string.recharge_ordinary_member);
            }
        } else if (length > 1) {
            // The listener reads data at the settled position, so banner page i must line up with
            // tier i in memberInfo.
            BannerLayout.OnBannerItemScrollListener settled = new BannerLayout.OnBannerItemScrollListener() {
                @Override
                public void onBannerItemScrollStop(int position) {
                    LogUtil.LogW(TAG, "position:" + position);
                    // Both branches do the same thing. The title of data[position] picks the texts,
                    // and the description and id come from that same entry, whatever the order of
                    // the server's tiers.
                    if (position == 0) {
                        if ("普通会员".contentEquals(data.get(position).getTitle())) {
                            setMemberText(data, open, position, R.string.recharge_member_title1, R.string.recharge_ordinary_member);
                        } else if ("超级会员".contentEquals(data.get(position).getTitle())) {
                            setMemberText(data, open, position, R.string.recharge_member_title2, R.string.recharge_super_member);
                        }
                    } else {
                        if ("普通会员".contentEquals(data.get(position).getTitle())) {
                            setMemberText(data, open, position, R.string.recharge_member_title1, R.string.recharge_ordinary_member);
                        } else if ("超级会员".contentEquals(data.get(position).getTitle())) {
                            setMemberText(data, open, position, R.string.recharge_member_title2, R.string.recharge_super_member);
                        }
                    }
                }
            };
            banner.setOnBannerItemScrollListener(settled);
            // the banner starts settled on its first page: show that tier before the user info sets the button
            settled.onBannerItemScrollStop(0);
        }
        open.setOnClickListener(this);
    }

    /**
     * Copies the description and id of data[position] into the fields that the pay button and the
     * dialog read later. btnNameId is stored here and applied only when the user info arrives.
     */
    private void setMemberText(List<MemberInfo.DataBean> data, Button open, int position, int titleId, int btnNameId) {
        // Example: a super tier at position 1 sets title2, that entry's description, the super
        // button label and that entry's id.
        vipContent = data.get(position).getDesc();
        textViewMemberType.setText(titleId);
        textViewMemberContent.setText(vipContent);
        this.btnNameId = btnNameId;
        // The id is turned into text because the pay request sends it as a JSON string property.
        memberId = String.valueOf(data.get(position).getIdX());
    }

    @Override
    protected void initView(View view) {

    }

    @Override
    protected void getData() {
        LogUtil.LogW(TAG, "token present:" + (PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN) != null));
        // This progress is dismissed only in the user-info observer, which runs after the tier
        // list has arrived.
        showProgress("");
        // The reply comes back through the first observer in observerDataChanged.
        mViewModel.getMemberInfo(PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.open://开通按钮
                LogUtil.LogD(TAG, "memberId :" + memberId);
                LogUtil.LogE(TAG, "token present:" + (PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN) != null));
                // A successful reply goes to WxUtil inside the view model. Errors come back on the
                // tier-list LiveData and appear as a toast.
                mViewModel.payMember(PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN), memberId);
                break;
            // Close icon in the pay dialog. alertDialog stays null until showDialog has run once.
            case R.id.img_close:
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                break;
            // Start-print button in the dialog, which closes the host activity.
            case R.id.btn_goto_print://开始打印
                getActivity().finish();
                break;
        }
    }

    private void showDialog(String textDialogContent) {
        // Dismisses any dialog already open, so a second PrintEvent does not stack two dialogs.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_vip_pay, null);
        alertDialog = new AlertDialog.Builder(getContext())
                .setView(dialogView).create();
        Window dialogWindow = alertDialog.getWindow();
        // Transparent window background, so only the dialog layout's own drawing shows.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogWindow.setGravity(Gravity.CENTER);
        Button startPrint = dialogView.findViewById(R.id.btn_goto_print);
        ImageView close = dialogView.findViewById(R.id.img_close);
        TextView textView = dialogView.findViewById(R.id.text_dialog2);
        textView.setText(textDialogContent);
        // Both dialog buttons reach onClick and are told apart by their ids.
        startPrint.setOnClickListener(this);
        close.setOnClickListener(this);
        // Touching outside does not close it. The close icon and the start-print button do.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    protected void observerDataChanged() {
        mViewModel.getData().observe(this, result -> {
            // A missing success payload is shown as the error text. This LiveData also carries the
            // pay errors from payMember.
            if (result.getSuccessData() == null) {
                showTost(result.getError());
            } else {
                // Requested before the tier fields are set. Its reply is posted to the main
                // thread, so it runs only after this callback returns, and by then setMemberText
                // has set btnNameId.
                mViewModel.getUserInfo(PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN));
                // addAll appends, so each successful delivery adds to the tiers already held.
                memberInfo.addAll(result.getSuccessData());
                // Two or more tiers give two images, ordinary first and then super, and the banner
                // listener picks the texts by position. Exactly one tier shows only the super
                // image. An empty list adds no image and sets no tier.
                if (result.getSuccessData().size()>1) {
                    memberPNGs.add(ORDINARY_PNG);
                    memberPNGs.add(SUPER_PNG);
                    changeMemberText(recyclerBanner, open, memberInfo, memberPNGs.size());
                } else if (result.getSuccessData().size()==1) {
                    memberPNGs.add(SUPER_PNG);
                    changeMemberText(recyclerBanner, open, memberInfo, memberPNGs.size());
                }
                // This is the same list object the adapter already holds, so the call mainly
                // triggers the redraw.
                rechargeMemberAdapter.setData(memberPNGs);
            }
        });
        mViewModel.getUserInfoResult().observe(this, result -> {
            // Ends the progress opened in getData, whether the user info succeeded or failed.
            dismissProgress();
            if (result.getSuccessData() == null) {
                showTost(result.getError());
            } else {
                UserInfo userInfo = result.getSuccessData();
                isMember = userInfo.isMember();
                memberName = userInfo.getMemberName();
                // A member gets a gray, disabled button that names the tier already held. Anyone
                // else sees the label of the tier on screen.
                if (isMember) {
                    open.setText("您已开通" + memberName);
                    open.setBackgroundColor(Color.GRAY);
                    open.setEnabled(false);
                } else {
                    open.setText(btnNameId);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void startPrint(PrintEvent printEvent) {
        LogUtil.LogW(TAG, "支付完成 跳弹窗");
        // The cast to String assumes the TextView holds a plain String, which setMemberText
        // sets. Other text, such as spanned text, would throw here.
        showDialog((String) textViewMemberContent.getText());
        // Reloads the user info so that, after payment, the button switches to the disabled member
        // state.
        mViewModel.getUserInfo(PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN));
    }
}
