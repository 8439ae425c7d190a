package cn.qy.wyb.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.qy.wyb.R;
import cn.qy.wyb.base.BaseActivity;

/**
 * Shows the uploaded file given by the "file_url" extra.
 */
public class WebViewActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_activity);
        webView = findViewById(R.id.web_view);
        // Pages opened from the file stay in this view instead of an outside browser.
        webView.setWebViewClient(new WebViewClient());
        String fileUrl = getIntent().getStringExtra("file_url");
        if (fileUrl != null) {
            webView.loadUrl(fileUrl);
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
