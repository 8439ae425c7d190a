/*
 * Runs the print-order screen for one file. The file id, print type, file URL and page count come
 * from the arguments and fix the title and labels. On load it fetches user info to show the member
 * discount. The minus and add buttons adjust the copy count, with add capped by total sheets. A
 * coupon can be picked through a result activity. "sure" sends the order through the view model,
 * and the observed result either opens PaySuccessActivity or shows the error.
 */
package cn.qy.wyb.ui.orderdetail;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import cn.qy.wyb.R;
import cn.qy.wyb.base.BaseFragment;
import cn.qy.wyb.ui.WebViewActivity;
import cn.qy.wyb.ui.coupon.CouponUnusedActivity;
import cn.qy.wyb.ui.paysuccess.PaySuccessActivity;
import cn.qy.wyb.util.LogUtil;
import cn.qy.wyb.util.PreferencesUtils;
import cn.qy.wyb.util.QyUtil;

import java.text.DecimalFormat;

public class OrderDetailFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "OrderDetailFragment";
    /**
     * Request code for the coupon picker; onActivityResult acts only on this value.
     */
    private static final int REQUEST_CODE = 1;

    private OrderDetailViewModel mViewModel;

    private TextView textPreView;
    private TextView printContent;
    private TextView printType;
    private TextView pageNo;
    private EditText num;
    private TextView title;
    private TextView couponName;
    private TextView couponStatus;
    private ImageView btnIntroduce;

    private ImageView minus;
    private ImageView add;

    /**
     * Copy count, starting at 1; it is re-read from the num field before minus, add and sure act
     * on it.
     */
    private int fileNum = 1;
    /**
     * Page count of the file; add multiplies it by the copy count to get total sheets.
     */
    private int filePage;
    private int print_type;
    private String file_id;
    private String fileUrl;
    /**
     * The coupon chosen in CouponUnusedActivity; it stays null until one is picked and is sent as
     * it stands with the order.
     */
    private String couponId;
    /**
     * Holds the member discount times ten, as shown in the status text; 0 means no discount is
     * shown.
     */
    private double memberDiscount;

    /**
     * The fragment manager recreates the fragment with this constructor and gives the arguments
     * back before onCreate.
     */
    public OrderDetailFragment() {
    }

    /**
     * The bundle becomes the fragment's arguments, read in onCreate. A missing int key reads as 0.
     */
    public OrderDetailFragment(Bundle bundle) {
        setArguments(bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // String keys that are absent read as null here.
        Bundle bundle = getArguments();
        this.file_id = bundle.getString("file_id");
        this.print_type = bundle.getInt("printType");
        this.fileUrl = bundle.getString("file_url");
        this.filePage = bundle.getInt("page_no");
        LogUtil.LogW(TAG,"bundle fileUrl"+fileUrl+"filePage:"+filePage);
    }

    public static OrderDetailFragment newInstance(Bundle bundle) {
        return new OrderDetailFragment(bundle);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.order_detail_fragment, container, false);
        return super.onCreateView(inflater, (ViewGroup) rootView, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        mViewModel = ViewModelProviders.of(this).get(OrderDetailViewModel.class);
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    protected void initView(View rootView) {
        title = rootView.findViewById(R.id.title);
        // print_type is passed as a string. File print is checked before picture print, and any
        // other type is titled as photo print.
        if (QyUtil.isPrintFile("" + print_type)) {
            title.setText("文件打印");
        } else if (QyUtil.isPicFile("" + print_type)){
            title.setText("图片打印");
        } else {
            title.setText("照片打印");
        }
        textPreView = rootView.findViewById(R.id.btn_preview);
        printContent = rootView.findViewById(R.id.printContent);
        printType = rootView.findViewById(R.id.printType);
        pageNo = rootView.findViewById(R.id.printNo);
        num = rootView.findViewById(R.id.num);
        minus = rootView.findViewById(R.id.minus);
        add = rootView.findViewById(R.id.add);
        couponName = rootView.findViewById(R.id.coupon_name);
        couponStatus = rootView.findViewById(R.id.printStatus);
        btnIntroduce = rootView.findViewById(R.id.btn_introduce);

        // Content, paper type and page labels are set once from the arguments and not updated
        // later.
        printContent.setText(QyUtil.getPrintContent(print_type));
        printType.setText(QyUtil.getPrintPageType(print_type));
        pageNo.setText(String.valueOf(filePage));
        rootView.findViewById(R.id.sure).setOnClickListener(this);
        minus.setOnClickListener(this);
        add.setOnClickListener(this);
        textPreView.setOnClickListener(this);
        btnIntroduce.setOnClickListener(this);
        couponName.setOnClickListener(this);
        num.setOnClickListener(this);
    }

    @Override
    protected void observerDataChanged() {
        // Progress is dismissed before either branch, so the spinner shown by sure ends on success
        // and on failure. A null success result counts as a failure and shows the error text.
        mViewModel.getData().observe(this, createOrderResultViewModelResult -> {
            dismissProgress();
                if (createOrderResultViewModelResult.getSuccessData() == null) {
                    Toast.makeText(getActivity(), createOrderResultViewModelResult.getError(), Toast.LENGTH_LONG).show();
                } else {
                    startActivity(new Intent(getActivity(), PaySuccessActivity.class));
                }
        });

        mViewModel.getUserInfoResult().observe(this, userInfoResultViewModelResult -> {
            dismissProgress();
            if (userInfoResultViewModelResult.getSuccessData() == null) {
                showTost(userInfoResultViewModelResult.getError());
            } else {
                // The server discount is scaled by 10, e.g. "0.85" becomes 8.5 and shows as
                // "8.5折优惠", "0.9" as "9折优惠". A non-numeric value makes Double.valueOf throw.
                memberDiscount = Double.valueOf(userInfoResultViewModelResult.getSuccessData().getMemberDiscount())*10 ;
                // With a zero discount, the status text keeps whatever the layout gives it.
                if (0.0 != memberDiscount){
                    couponStatus.setText(new DecimalFormat("0.#").format(memberDiscount)+"折优惠");
                }
            }
        });
    }

    @Override
    protected void getData() {
        // User info is fetched with the stored token only to fill in the member discount.
        mViewModel.getUserInfo(PreferencesUtils.getString(getActivity(), PreferencesUtils.KEY_TOKEN));

    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onClick(View v) {
        // The field text is captured once before the switch, so every branch works on what was in
        // the field at click time.
        String numInputStr = String.valueOf(num.getText());
        // Any click hides the cursor; only the num case shows it again.
        num.setCursorVisible(false);
        switch (v.getId()) {

            case R.id.btn_preview:
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                LogUtil.LogW(TAG,"fileUrl:"+fileUrl);
                intent.putExtra("file_url", fileUrl);
                startActivity(intent);
                break;
            case R.id.minus:
                // Syncs fileNum with the field and writes it back, so an empty field becomes 1. It
                // then steps down only above 1: "3" shows 2, while "1" or an empty field stays at
                // 1 and shows a toast.
                setFileNum(numInputStr);
                num.setText(String.valueOf(fileNum));
                if (fileNum > 1) {
                    num.setText("" + (--fileNum));
                } else {
                    Toast.makeText(getActivity(), "不能再减啦", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.add:
                // An empty field is reset to 1 without adding; otherwise the typed count is parsed
                // and may go up by one.
                if (numInputStr.isEmpty()) {
                    fileNum = 1;
                    num.setText(String.valueOf(fileNum));
                } else {
                    fileNum = Integer.valueOf(String.valueOf(num.getText()));
                    // The limit is checked on total sheets, copies times pages, with the added
                    // copy.
                    addPrintNoLimit((fileNum + 1) * filePage);
                }
                break;
            case R.id.sure:
                // The order takes the count in the field, typed or set by minus/add.
                if (numInputStr.isEmpty()) {
                    // An empty count only fills in 1 and warns; no order is placed until sure is
                    // tapped again.
                    num.setText("1");
                    showTost("打印份数不可为空，请设置您的打印份数");
                } else {
                    setFileNum(numInputStr);
                    // The order-result observer dismisses this progress.
                    showProgress("");
                    // print_type is sent as a string, and couponId is null when no coupon was
                    // picked.
                    mViewModel.createPrintOrder(getActivity(),PreferencesUtils.getString(getContext(), PreferencesUtils.KEY_TOKEN), fileNum,file_id,""+print_type,couponId) ;
                }
                break;
            case R.id.coupon_name:
                startActivityForResult(new Intent(getActivity(), CouponUnusedActivity.class), REQUEST_CODE);
                break;
            case R.id.num:
                num.setCursorVisible(true);
                // Puts the caret after the last character.
                num.setSelection(num.getText().length());
                break;
            default:
                break;
        }
    }

    /**
     * Only the argument's emptiness is used; the number is parsed from the field itself, which
     * within onClick holds the same text. Integer.valueOf throws on text that isn't an integer.
     */
    private void setFileNum(String numInputStr) {
        if (numInputStr.isEmpty()) {
            fileNum = 1;
        } else {
            fileNum = Integer.valueOf(String.valueOf(num.getText()));
        }
    }

    /**
     * 不限制打印次数，仅对特定的打印总张数做限制
     */
    private void addPrintNoLimit(int printPage) {
        // File and picture prints allow 50 total sheets, other types 20. With filePage 10 and 4
        // copies, add checks 5*10 = 50 and moves to 5 copies; at 5 copies, 60 is refused. With
        // filePage 0 every product is 0, so add is never refused.
        if (QyUtil.isPrintFile("" + print_type) || QyUtil.isPicFile("" + print_type)) {
            if (printPage <= 50) {
                // fileNum grows only when the check passes, and the field shows the new value.
                num.setText("" + (++fileNum));
            } else {
                showTost("不能再加啦，打印总张数超过限定50");
            }
        } else {
            if (printPage <= 20) {
                num.setText("" + (++fileNum));
            } else {
                showTost("不能再加啦，照片打印超过限定20");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; a null intent keeps whatever coupon was chosen before.
        if (requestCode == REQUEST_CODE){
            if (data == null) {
                LogUtil.LogW(TAG, "data is null");
                return;
            }
            String chosenCouponName = data.getStringExtra("coupon_name");
            // The picker's id extra becomes the coupon sent with the next order.
            couponId = data.getStringExtra("id");
            LogUtil.LogW(TAG, "couponName:" + chosenCouponName+" couponId;"+couponId);
            couponName.setText(chosenCouponName);

        }
    }
}
