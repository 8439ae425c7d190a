/*
 * Lets the user pick or take a photo, crop it to the shape tied to the chosen card and upload it.
 * A card sets outType and printType and opens a popup offering the gallery or, once the camera
 * permission is granted, the camera. onActivityResult chains the steps: a gallery pick or camera
 * shot starts a crop whose target Uri is kept in saveUri. The crop's answer decodes that Uri into
 * a bitmap, writes it to a file and sends the file to PrintViewModel. The view model's result then
 * either toasts an error or opens OrderDetailActivity with printType.
 */
package cn.qy.wyb.ui.print;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import cn.qy.wyb.util.ImageUtils;
import cn.qy.wyb.util.LogUtil;
import cn.qy.wyb.util.PreferencesUtils;
import cn.qy.wyb.util.Utils;

import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.IOException;
import java.io.InputStream;

public class PhotoPrintFragment extends BaseFragment implements View.OnClickListener {
    private static final int REQUEST_TAKE_PHOTO_CODE = 2;
    private final String TAG = "PhotoPrintFragment";
    private PrintViewModel mViewModel;
    /**
     * Empty until a card is tapped; cropImageOutType starts no crop for any value other than "4",
     * "5" or "3".
     */
    private String outType = "";
    /**
     * Camera output Uri returned by ImageUtils.takePhoto; the camera branch of onActivityResult
     * crops from it.
     */
    private Uri photoUri;
    /**
     * Crop target of the latest gallery pick or camera shot; if it is null when the crop returns,
     * photoSaveUri is used instead.
     */
    private Uri saveUri;
    /**
     * Crop target of the latest camera shot only, used when saveUri is null at crop time; unlike
     * saveUri it is not put in the saved state.
     */
    private Uri photoSaveUri;
    /**
     * Card code forwarded to the order screen: 40, 50 or 30 for the three cards, 0 before any tap.
     */
    private int printType = 0;

    public static PhotoPrintFragment newInstance() {
        return new PhotoPrintFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_print_fragment, container, false);

        return view;
    }

    @Override
    protected void initView(View view) {
        view.findViewById(R.id.card1).setOnClickListener(this);
        view.findViewById(R.id.card2).setOnClickListener(this);
        view.findViewById(R.id.card3).setOnClickListener(this);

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
                dismissProgress();
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                intent.putExtra("file_id", result.getSuccessData().getFile_id());
                intent.putExtra("printType", printType);
                intent.putExtra("file_url", result.getSuccessData().getFile_url());
                intent.putExtra("page_no", result.getSuccessData().getFile_pages());
                LogUtil.LogW(TAG, "bundle filePage:" + result.getSuccessData().getFile_pages());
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
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Set before super.onActivityCreated together with the restored fields, so they are ready
        // if the base class calls observerDataChanged from there.
        mViewModel = ViewModelProviders.of(this).get(PrintViewModel.class);
        if (savedInstanceState != null) {
            outType = savedInstanceState.getString("outType");
            printType = savedInstanceState.getInt("printType");
            photoUri = savedInstanceState.getParcelable("photoUri");
            saveUri = savedInstanceState.getParcelable("saveUri");
        }
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The card tapped and the camera's and crop's Uris are kept for their answers, which may reach
     * a fragment the system created again meanwhile (turning the phone, process death).
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("outType", outType);
        outState.putInt("printType", printType);
        outState.putParcelable("photoUri", photoUri);
        outState.putParcelable("saveUri", saveUri);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.card1:
                // Each card fixes both the upload type and the crop shape: card1 gives outType "4"
                // and printType 40, and cropImageOutType maps "4" to its first crop call.
                outType = "4";
                printType = 40;
                showPopupWindowAtBottom();
                break;
            case R.id.card2:
                outType = "5";
                printType = 50;
                showPopupWindowAtBottom();
                break;
            case R.id.card3:
                outType = "3";
                printType = 30;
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
        // The shared popup layout is reused; here its camera entry is made visible and both
        // entries are relabelled as gallery and camera.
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
                // Opens the gallery; its answer is handled under case 4 in onActivityResult.
                Utils.choiceFile(PhotoPrintFragment.this, 1, 4);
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
                // The camera starts, and the popup closes, only when the permission is granted; on
                // denial nothing happens and the popup stays open.
                rxPermissions.request(Manifest.permission.CAMERA).subscribe(granted -> {
                    if (granted) {
                        photoUri = ImageUtils.takePhoto(PhotoPrintFragment.this,null);
                        popupWindow.dismiss();
                    }
                });

            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 4://选择相册
                    Uri uri = data.getData();
                    // A gallery pick is cropped straight away; the crop's answer arrives as
                    // REQUEST_CROP below.
                    saveUri = cropImageOutType(outType, uri);
                    break;
                case ImageUtils.REQUEST_TAKE_PHOTO://相机拍照
                    LogUtil.LogW(TAG, "拍完照");
                    // The shot in photoUri is cropped, and the crop target is stored in both
                    // fields so the REQUEST_CROP branch can fall back to photoSaveUri.
                    saveUri = photoSaveUri = cropImageOutType(outType, photoUri);
                    break;
                case ImageUtils.REQUEST_CROP://裁剪后进行上传
                    String fileStr = "";
                    LogUtil.LogW(TAG, "拿到剪切数据");
                    Bitmap bmp = null;
                    try {
                        LogUtil.LogW(TAG, "拿到剪切数据uri");
                        // saveUri holds the latest crop target (gallery or camera); photoSaveUri is
                        // the fallback.
                        if (saveUri == null) {
                            saveUri = photoSaveUri;
                        }
                        // try-with-resources closes the stream after decoding; if opening fails,
                        // the IOException is logged and bmp stays null.
                        try (InputStream in = getContext().getContentResolver().openInputStream(saveUri)) {
                            bmp = BitmapFactory.decodeStream(in);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        // bitmapToFile writes the cropped bitmap out and returns its path; an
                        // empty path ends here with the choose-again toast and no upload.
                        fileStr = ImageUtils.bitmapToFile(bmp);
                        if (TextUtils.isEmpty(fileStr)) {
                            showTost("加载失败，请重新选择...");
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ((BaseActivity) getActivity()).showProgress();
                    uploadImg(fileStr);
                    break;
                default:
                    ((BaseActivity) getActivity()).showProgress();
                    uploadImg("");
                    break;
            }

        }
    }

    /**
     * Starts the crop for the current card and returns the Uri the crop will write to. "4", "5"
     * and "3" each use their own fixed ratio and size; any other value starts nothing and returns
     * null.
     */
    private Uri cropImageOutType(String outType, Uri uri) {
        Uri outUri = null;
        switch (outType) {
            case "4":
                outUri = ImageUtils.cropImg(this, uri, 5, 7, 296, 413);
                break;
            case "5":
                outUri = ImageUtils.cropImg(this, uri, 35, 53, 413, 626);
                break;
            case "3":
                outUri = ImageUtils.cropImg(this, uri, 4, 6, 768, 1024);
                break;
            default:
                break;
        }
        return outUri;

    }

    /**
     * Sends the saved login token and the path with the card's outType, the same value that chose
     * the crop, to the view model.
     */
    private void uploadImg(String path) {
        String token = PreferencesUtils.getString(getContext(), PreferencesUtils.KEY_TOKEN);
        mViewModel.uploadImg(token, path, outType);
    }
}
