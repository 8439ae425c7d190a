package cn.qy.wyb.base;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import cn.qy.wyb.widget.loading.LoadingDialogFragment;

/**
 * Base of the app's activities: loading dialog, toast, and the action bar's up arrow, which
 * finishes the activity. Activities with their own toolbar (MainActivity, NoActionBar theme) have
 * no action bar at onCreate and get no up arrow.
 */
public class BaseActivity extends AppCompatActivity {
    private boolean homeAsUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            homeAsUp = true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (homeAsUp && item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showProgress() {
        LoadingDialogFragment.showLoading(getSupportFragmentManager(), "");
    }

    public void dismissProgress() {
        LoadingDialogFragment.dismissLoading(getSupportFragmentManager());
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
