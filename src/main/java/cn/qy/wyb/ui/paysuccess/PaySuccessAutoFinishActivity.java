/*
 * Shows a payment-success page with the paid amount from the "totalPrice" extra and closes itself
 * after a short countdown. An RxJava interval on the main thread drives the countdown text. When
 * it completes, it sets RESULT_OK before finishing, which makes the caller reload its list. The
 * skip button finishes at once without setting a result.
 */
package cn.qy.wyb.ui.paysuccess;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.qy.wyb.R;
import cn.qy.wyb.base.BaseActivity;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class PaySuccessAutoFinishActivity extends BaseActivity {
    private TextView timer;
    private Button btnSkip;
    private Subscription timerSubscription;
    /**
     * Number of ticks: 4 gives the countdown 3, 2, 1, 0, about three seconds in all, since the
     * first tick fires immediately.
     */
    private int SECOND = 4;
    private String totalPrice;

    private TextView payPrice;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        totalPrice = this.getIntent().getStringExtra("totalPrice");
        payPrice = findViewById(R.id.pay_price);
        timer = findViewById(R.id.timer);
        btnSkip = findViewById(R.id.skip);
        // Without the extra, the price view keeps the layout's own text.
        if(!TextUtils.isEmpty(totalPrice)){
            payPrice.setText("您已成功支付（"+totalPrice+")");
        }
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Counts down from SECOND - 1 to 0, then closes with RESULT_OK
        timerSubscription = Observable.interval(0, 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .take(SECOND)
                .map(aLong -> SECOND - (aLong + 1))
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onCompleted() {
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Long secondsLeft) {
                        if (timer != null) {
                            // %2d pads to two characters, so 3 shows as " 3".
                            timer.setText(String.format("%2d", secondsLeft) + "s后自动跳转");
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // a skip or back closes the page before the countdown ends: the timer stops with it
        timerSubscription.unsubscribe();
    }
}
