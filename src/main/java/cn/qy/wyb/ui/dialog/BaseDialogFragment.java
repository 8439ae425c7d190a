/*
 * Builds a confirm-or-cancel alert from values packed into the fragment's arguments. Each
 * newInstance overload stores the callback on the new instance and writes title, message and
 * either a theme or a positive label into a bundle. onCreateDialog later reads that bundle back,
 * fills in a default label and theme where none was given, and wires the positive button to the
 * callback.
 */
package cn.qy.wyb.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

/**
 * Confirmation dialog whose title, message, button text and theme live in the arguments bundle,
 * while the positive-button callback is held by each instance.
 */
public class BaseDialogFragment  extends DialogFragment {

    /**
     * Each dialog's own callback. It is not kept across re-creation the way the arguments are, so
     * a re-created dialog closes itself (see onCreate).
     */
    private CallBack mCallBack;
    public interface CallBack {
        void doPositive();
    }

    /**
     * The style value goes straight to AlertDialog.Builder as its theme resource.
     */
    public static BaseDialogFragment newInstance(int style, String title, String message, CallBack callBack) {
        BaseDialogFragment dialogFragment = new BaseDialogFragment();
        dialogFragment.mCallBack = callBack;
        Bundle bundle = new Bundle();
        bundle.putInt("style", style);
        bundle.putString("title", title);
        bundle.putString("message", message);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    /**
     * No "style" key is written here, so onCreateDialog reads 0 and the builder falls back to the
     * context's default alert dialog theme.
     */
    public static BaseDialogFragment newInstance(String title, String message, CallBack callBack) {
        BaseDialogFragment dialogFragment = new BaseDialogFragment();
        dialogFragment.mCallBack = callBack;
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    /**
     * This is the only overload that sets a positive label, and it also leaves the theme at 0.
     */
    public static BaseDialogFragment newInstance(String title, String message, String positiveStr, CallBack callBack) {
        BaseDialogFragment dialogFragment = new BaseDialogFragment();
        dialogFragment.mCallBack = callBack;
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putString("positiveStr", positiveStr);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This also closes at once a dialog whose newInstance call was given a null callback.
        if (mCallBack == null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int style = getArguments().getInt("style");
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");
        String positiveStr = getArguments().getString("positiveStr");
        // isEmpty covers both a missing key (null) and an empty string, so only a non-empty
        // positiveStr replaces the default label.
        if(TextUtils.isEmpty(positiveStr)) {
            positiveStr = "确定";
        }

        return new AlertDialog.Builder(getActivity(), style)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveStr, (dialog, which) -> {
                    dialog.dismiss();
                    // Runs after dismiss.
                    mCallBack.doPositive();
                })
                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                .show();

    }
}
