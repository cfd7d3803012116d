/*
 * Shows an agreement page: the Intent extras give the title text and the address, the address
 * loads in a WebView that keeps followed links inside itself, and tapping the back view closes the
 * page.
 */
package com.velvatia.errands.activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velvatia.errands.R;
import com.velvatia.errands.baseactivities.BaseActivity;

/**
 * 协议页面：加载调用方给的地址 "url"，标题为 "title"
 */

public class WebAgreement extends BaseActivity {
    private View v_goback;
    private TextView tv_title;
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.web_agreement);
        getAllViews();
        setListener();
        tv_title.setText(getIntent().getStringExtra("title"));
        // 链接在本页面内打开
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(getIntent().getStringExtra("url"));
    }

    private void getAllViews() {
        v_goback = findViewById(R.id.v_goback);
        tv_title = (TextView) findViewById(R.id.tv_title);
        webview = (WebView) findViewById(R.id.webview);
    }

    private void setListener() {
        v_goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity finishes its own teardown, so its resources
        // are released with the page.
        webview.destroy();
        super.onDestroy();
    }
}
