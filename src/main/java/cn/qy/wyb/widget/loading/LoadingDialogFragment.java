package cn.qy.wyb.widget.loading;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.qy.wyb.R;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * A dialog showing the given layout while something loads. style is a DialogFragment style
 * (1 = STYLE_NO_TITLE); a non-empty message goes into the layout's first TextView.
 * showLoading/dismissLoading serve BaseActivity and BaseFragment: one dialog per FragmentManager
 * under the tag "loading" (the tag BindPhoneFragment uses too).
 */
public class LoadingDialogFragment extends DialogFragment {
    public static final String TAG_LOADING = "loading";
    private static final String ARG_STYLE = "style";
    private static final String ARG_LAYOUT_ID = "layoutId";
    private static final String ARG_MESSAGE = "message";
    /**
     * The dialog last shown per FragmentManager; found here even while its add is still pending.
     */
    private static final Map<FragmentManager, LoadingDialogFragment> CURRENT = new WeakHashMap<>();

    private boolean closing;

    /**
     * Shows R.layout.loading unless a loading dialog is already up. The add allows state loss:
     * payment results (EventBus) may arrive while the activity is stopped.
     */
    public static void showLoading(FragmentManager fm, String message) {
        LoadingDialogFragment current = CURRENT.get(fm);
        if (current == null || current.closing) {
            Fragment tagged = fm.findFragmentByTag(TAG_LOADING);
            current = tagged instanceof LoadingDialogFragment ? (LoadingDialogFragment) tagged : null;
        }
        if (current != null && !current.closing) {
            return;
        }
        LoadingDialogFragment fragment = newInstance(1, R.layout.loading, message);
        CURRENT.put(fm, fragment);
        fm.beginTransaction().add(fragment, TAG_LOADING).commitAllowingStateLoss();
    }

    public static void dismissLoading(FragmentManager fm) {
        LoadingDialogFragment current = CURRENT.remove(fm);
        if (current == null || current.closing) {
            Fragment tagged = fm.findFragmentByTag(TAG_LOADING);
            current = tagged instanceof LoadingDialogFragment ? (LoadingDialogFragment) tagged : null;
        }
        if (current != null && !current.closing) {
            current.closing = true;
            current.dismissAllowingStateLoss();
        }
    }

    public static LoadingDialogFragment newInstance(int style, int layoutId, String message) {
        LoadingDialogFragment fragment = new LoadingDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_STYLE, style);
        args.putInt(ARG_LAYOUT_ID, layoutId);
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(requireArguments().getInt(ARG_STYLE), 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(requireArguments().getInt(ARG_LAYOUT_ID), container, false);
        String message = requireArguments().getString(ARG_MESSAGE);
        TextView textView = findTextView(view);
        if (!TextUtils.isEmpty(message) && textView != null) {
            textView.setText(message);
        }
        return view;
    }

    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView textView = findTextView(group.getChildAt(i));
                if (textView != null) {
                    return textView;
                }
            }
        }
        return null;
    }
}
