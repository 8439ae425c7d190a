/*
 * Lets the user pick a gallery image or take a photo and upload it without cropping. A card sets
 * printType (60 or 70) and opens a popup with gallery and camera entries, the camera gated by a
 * runtime permission. onActivityResult turns the answer into a file path, compressing a camera
 * shot first, and passes the path with outType "1" to PrintViewModel. The observer hides progress
 * and either toasts the error or opens OrderDetailActivity with the upload's file data and
 * printType.
 */
package cn.qy.wyb.ui.print;

import android.Manifest;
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
import cn.qy.wyb.util.ImageUtils;
import cn.qy.wyb.util.LogUtil;
import cn.qy.wyb.util.PreferencesUtils;
import cn.qy.wyb.util.Utils;

import com.tbruyelle.rxpermissions.RxPermissions;

public class PicPrintFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "PicPrintFragment";

    private PrintViewModel mViewModel;

    /**
     * Camera output Uri returned by ImageUtils.takePhoto, read back when the camera answers.
     */
    private Uri photoUri;
    /**
     * Never changed here, so both cards upload with "1"; printType alone tells them apart.
     */
    private String outType = "1";
    private int printType = 0;


    public static PicPrintFragment newInstance() {
        return new PicPrintFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pic_print_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Set, with the restored photoUri and printType, before super.onActivityCreated so they
        // are ready if the base class calls observerDataChanged from there.
        mViewModel = ViewModelProviders.of(this).get(PrintViewModel.class);
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
            printType = savedInstanceState.getInt("printType");
        }
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The card tapped and the camera's Uri are kept for the camera's or picker's answer, which may
     * reach a fragment the system created again meanwhile (turning the phone, process death).
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photoUri", photoUri);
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
            // above, instead of this result again.
            mViewModel.resultShown();
            dismissProgress();
            if (result.getSuccessData() == null) {
                showTost(result.getError());
            } else {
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
                // The card code is stored here and read only when the upload result starts the
                // order screen.
                printType = 60;
                showPopupWindowAtBottom();
                break;
            case R.id.card2:
                printType = 70;
                showPopupWindowAtBottom();
                break;
        }
    }

    private void showPopupWindowAtBottom() {
        View popupWindowView = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_print, null);
        View bg_popup = popupWindowView.findViewById(R.id.bg_popup);
        TextView local = popupWindowView.findViewById(R.id.local);
        TextView cancel = popupWindowView.findViewById(R.id.cancel);
        TextView takePic = popupWindowView.findViewById(R.id.take_pic);
        // The shared popup layout is reused with its camera entry made visible and the entries
        // relabelled as gallery and camera.
        takePic.setVisibility(View.VISIBLE);
        local.setText("本地相册");
        takePic.setText("相机拍照");
        final PopupWindow popupWindow = new PopupWindow(popupWindowView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setTouchable(true);
        popupWindow.showAtLocation(popupWindowView, Gravity.BOTTOM, 0, 0);
        bg_popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        local.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the gallery; since onActivityResult treats every code but
                // REQUEST_TAKE_PHOTO as a gallery pick, its answer takes the default branch.
                Utils.choiceFile(PicPrintFragment.this, 1, 4);
                popupWindow.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        takePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RxPermissions rxPermissions = new RxPermissions(getActivity());
                // The camera starts, and the popup closes, only once the permission is granted; a
                // denial leaves the popup open.
                rxPermissions.request(Manifest.permission.CAMERA).subscribe(granted -> {
                    if (granted) {
                        photoUri = ImageUtils.takePhoto(PicPrintFragment.this, null);
                        popupWindow.dismiss();
                    }
                });

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled answers are ignored; path starts empty, so a branch that finds nothing leads
        // to the failure toast.
        if (resultCode == Activity.RESULT_OK) {
            String path = "";
            switch (requestCode) {
                // Listed first but still only the fallback: any request code other than
                // REQUEST_TAKE_PHOTO, including the gallery's, resolves the returned Uri to a
                // path.
                default://选择相册
                    Uri uri = data.getData();
                    path = FileUtils.from(getContext(), uri);
                    break;
                case ImageUtils.REQUEST_TAKE_PHOTO:
                    Uri photo = photoUri;
                    LogUtil.LogW(TAG, "path0 : " + path);
                    // Resolves the shot saved at photoUri, then compresses it with the arguments
                    // 400 and 600; if compressing throws, path keeps the uncompressed file's path
                    // and that file is uploaded.
                    path = FileUtils.from(getContext(), photo);
                    try {
                        path = ImageUtils.compressToFile(path, 400, 600);
                    } catch (Exception e) {
                        LogUtil.LogE(TAG, "compress image error");
                    }
                    LogUtil.LogW(TAG, "path : " + path);
                    break;

            }

            // TextUtils.isEmpty covers both a null and an empty path, so either case stops with
            // the choose-again toast before progress is shown.
            if (TextUtils.isEmpty(path)) {
                showTost("加载失败，请重新选择...");
                return;
            }
            ((BaseActivity) getActivity()).showProgress();
            uploadImg(path);
        }
    }

    /**
     * Sends the saved login token, the path and outType "1" to the view model; the observer hides
     * the progress shown by the caller.
     */
    private void uploadImg(String path) {
        String token = PreferencesUtils.getString(getContext(), PreferencesUtils.KEY_TOKEN);
        mViewModel.uploadImg(token, path, outType);
    }

    /**
     * Starts a crop with a fixed ratio and size for outType "4", "5" or "3"; for any other value,
     * this fragment's "1" included, it starts nothing.
     */
    private void cropImageOutType(String outType, Uri uri) {
        switch (outType) {
            case "4":
                ImageUtils.cropImg(this, uri, 5, 7, 296, 413);
                break;
            case "5":
                ImageUtils.cropImg(this, uri, 35, 53, 413, 626);
                break;
            case "3":
                ImageUtils.cropImg(this, uri, 4, 6, 768, 1024);
                break;
        }

    }

}
