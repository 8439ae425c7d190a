package cn.qy.wyb.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.qy.wyb.widget.loading.LoadingDialogFragment;

/**
 * Base of the app's fragments. Subclasses that inflate their root pass it to
 * super.onCreateView as the container, and that view is returned. Once the activity is created,
 * initView(getView()), observerDataChanged() and getData() run in that order; observerDataChanged
 * only the first time, as the observers live as long as the fragment (a tab page's view is created
 * again when it comes back).
 * The loading dialog is the activity's (tag "loading"), the same one BaseActivity.showProgress
 * shows.
 */
public abstract class BaseFragment extends Fragment {
    private boolean observing;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return container;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView(getView());
        if (!observing) {
            observing = true;
            observerDataChanged();
        }
        getData();
    }

    protected abstract void initView(View view);

    protected abstract void observerDataChanged();

    protected abstract void getData();

    protected abstract void lazyLoad();

    public void showTost(String message) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public void showProgress(String message) {
        if (getActivity() != null) {
            LoadingDialogFragment.showLoading(getActivity().getSupportFragmentManager(), message);
        }
    }

    public void dismissProgress() {
        if (getActivity() != null) {
            LoadingDialogFragment.dismissLoading(getActivity().getSupportFragmentManager());
        }
    }
}
