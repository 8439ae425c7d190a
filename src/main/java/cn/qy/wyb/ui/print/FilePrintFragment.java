/*
 * Lets the user pick a document and upload it for printing. A card records printType (11 or 12)
 * and opens a bottom popup whose local entry starts the file picker. onActivityResult turns the
 * answer into a path, checks its extension, shows progress and passes the path to PrintViewModel.
 * The view model's result, observed in observerDataChanged, hides progress and either toasts the
 * error or opens OrderDetailActivity with the file's id, url, page count and printType.
 */
package cn.qy.wyb.ui.print;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import cn.qy.wyb.R;
import cn.qy.wyb.base.BaseActivity;
import cn.qy.wyb.base.BaseFragment;
import cn.qy.wyb.ui.orderdetail.OrderDetailActivity;
import cn.qy.wyb.util.FileUtils;
import cn.qy.wyb.util.LogUtil;
import cn.qy.wyb.util.PreferencesUtils;
import cn.qy.wyb.util.Utils;

public class FilePrintFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "FilePrintFragment";
    private PrintViewModel mViewModel;

    private final int CHOICE_FILE = 1;
    public static final int REQUEST_CHOOSEFILE = 2;

    /**
     * Never changed here, so both cards upload with "1"; only printType tells them apart.
     */
    private String outType = "1";
    /**
     * Set by the card tapped before the picker opens and forwarded to the order screen; it stays 0
     * if no card was tapped. Kept in the saved state.
     */
    private int printType = 0;


    public static FilePrintFragment newInstance() {
        return new FilePrintFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.file_print_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Set, with the restored printType, before super.onActivityCreated so both are ready if
        // the base class calls observerDataChanged from there.
        mViewModel = ViewModelProviders.of(this).get(PrintViewModel.class);
        if (savedInstanceState != null) {
            printType = savedInstanceState.getInt("printType");
        }
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The card tapped is kept for the picker's answer, which may reach a fragment the system
     * created again meanwhile (turning the phone, process death).
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("printType", printType);
    }

    @Override
    protected void initView(View view) {
        view.findViewById(R.id.card1).setOnClickListener(this);
        view.findViewById(R.id.card2).setOnClickListener(this);
    }

    @Override
    protected void observerDataChanged() {
        mViewModel.getData().observe(this, result -> {
            // null: the last result was shown already
            if (result == null) {
                return;
            }
            // Marked shown before acting on it, so a re-attached observer gets null, per the check
            // above, and does not open the order screen twice.
            mViewModel.resultShown();
            dismissProgress();
            if (result.getSuccessData() == null) {
                showTost(result.getError());
            } else {
                // page_no is the page count the upload reported; printType is the tapped card's
                // code, e.g. 12 for card2.
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                intent.putExtra("file_id", result.getSuccessData().getFile_id());
                intent.putExtra("printType", printType);
                intent.putExtra("file_url", result.getSuccessData().getFile_url());
                intent.putExtra("page_no", result.getSuccessData().getFile_pages());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void getData() {

    }

    @Override
    protected void lazyLoad() {

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.card1:
                // Stored before the popup opens and read only when the upload result starts the
                // order screen.
                printType = 11;
                showPopupWindowAtBottom();
                break;
            case R.id.card2:
                printType = 12;
                showPopupWindowAtBottom();
                break;
        }
    }

    private void showPopupWindowAtBottom() {
        View popupWindowView = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_print, null);
        View bg_popup = popupWindowView.findViewById(R.id.bg_popup);
        TextView local = popupWindowView.findViewById(R.id.local);
        TextView cancel = popupWindowView.findViewById(R.id.cancel);
        // The fourth argument makes the popup focusable; together with the empty background set
        // next, this lets back or a touch outside close it on platform versions that need a
        // background for that.
        final PopupWindow popupWindow = new PopupWindow(popupWindowView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setTouchable(true);
        popupWindow.showAtLocation(popupWindowView, Gravity.BOTTOM, 0, 0);
        // Tapping bg_popup, like cancel, only closes the popup; printType stays set.
        bg_popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        local.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the picker with CHOICE_FILE and closes the popup at once; the chosen file
                // comes back through onActivityResult.
                Utils.choiceFile(FilePrintFragment.this, 0, CHOICE_FILE);
                popupWindow.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any RESULT_OK answer is handled as a file pick; a
        // cancelled picker does nothing.
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            // FileUtils.from turns the content Uri into a file path; a null or empty path stops
            // below with the choose-again toast.
            String path = FileUtils.from(getContext(), uri);
            LogUtil.LogW(TAG,"path:"+path+"uri:"+uri);
            if (TextUtils.isEmpty(path)) {
                showTost("加载失败，请重新选择...");
                return;
            }
            LogUtil.LogD("File", "path: " + path);
            // The extension test is case-sensitive and only .pdf also has an upper-case form, so
            // "a.PDF" uploads while "a.DOCX" gets the not-a-document toast.
            if (path.endsWith(".txt") || path.endsWith(".xls") || path.endsWith(".xlsx")
                    || path.endsWith(".doc") || path.endsWith(".docx")
                    || path.endsWith(".pdf") || path.endsWith(".PDF")
                    || path.endsWith(".ppt") || path.endsWith(".pptx")) {
                ((BaseActivity) getActivity()).showProgress();
                uploadImg(path);
            } else {
                showTost("非文档类型文件");
            }
        }
    }

    /**
     * Sends the saved login token, the path and outType to the view model; progress was shown by
     * the caller and is hidden by the observer.
     */
    private void uploadImg(String path) {
        String token = PreferencesUtils.getString(getContext(), PreferencesUtils.KEY_TOKEN);
        mViewModel.uploadImg(token, path, outType);
    }
}
