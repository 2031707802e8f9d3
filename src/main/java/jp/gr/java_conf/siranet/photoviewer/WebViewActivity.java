/*
 * Shows a web page whose URL comes from the "url" intent extra, under the standard toolbar. If the
 * extra is missing, the WebView is left empty.
 */
package jp.gr.java_conf.siranet.photoviewer;

import android.os.Bundle;
import android.webkit.WebView;

import screen.ScreenInfo;

public class WebViewActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        ScreenInfo screenInfo = AppUtils.getScreenInfo(this);
        setupToolbar(this, getResources().getString(R.string.default_ad_unit_id), screenInfo);
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            WebView webView = findViewById(R.id.myWebView);
            webView.loadUrl(url);
        }
    }
}
