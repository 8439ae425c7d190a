/*
 * Success page fragment with two buttons that both open MainActivity. The scan button also posts a
 * ScanEvent on the default EventBus right after starting it. onDestroy calls stopTimer to end any
 * active timer subscription.
 */
package cn.qy.wyb.ui.paysuccess;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import cn.qy.wyb.R;
import cn.qy.wyb.event.ScanEvent;
import cn.qy.wyb.ui.MainActivity;

import org.greenrobot.eventbus.EventBus;

import rx.Subscription;

public class PaySuccessFragment extends Fragment implements View.OnClickListener {

    private PaySuccessViewModel mViewModel;
    private Subscription timerSubscription;
    private int SECOND = 4;

    public static PaySuccessFragment newInstance() {
        return new PaySuccessFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pay_success_fragment, container, false);
        view.findViewById(R.id.backHome).setOnClickListener(this);
        view.findViewById(R.id.scan).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = ViewModelProviders.of(this).get(PaySuccessViewModel.class);
    }

    /**
     * Unsubscribes only when a subscription is present and still active, so repeated calls do
     * nothing.
     */
    private void stopTimer() {
        if (timerSubscription != null && !timerSubscription.isUnsubscribed()) {
            timerSubscription.unsubscribe();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTimer();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backHome:
                startActivity(new Intent(getActivity(), MainActivity.class));
                break;
            case R.id.scan:
                startActivity(new Intent(getActivity(), MainActivity.class));
                // Posted right after startActivity, which returns before the new activity runs, so
                // only subscribers already registered receive it.
                EventBus.getDefault().post(new ScanEvent());
                break;
        }
    }
}
