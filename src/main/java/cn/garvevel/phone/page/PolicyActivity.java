/*
 * Shows the user agreement or the privacy policy in a WebView, picking the title and page from an
 * int extra that defaults to the user agreement. When a page starts loading, the WebView is hidden
 * and a loading state shown; main-frame errors and page titles containing "error" set loadFailed,
 * and onPageFinished turns that flag into a success or error state. Retry makes the WebView
 * visible and reloads, which runs the same cycle again. onDestroy tears the WebView down.
 */
package cn.garvevel.phone.page;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.TextUtils2;

public class PolicyActivity extends BaseActivity {

    /**
     * An extra value other than these two leaves url empty and the toolbar title unset.
     */
    public static final int TYPE_USER_AGREEMENT = 0;
    public static final int TYPE_PRIVACY_POLICY = 1;
    public static final String EXTRA_POLICY_NAME = "policy_name";

    private int policyType;

    private Toolbar toolbar;
    private WebView webView;
    private LoadDataLayout loadDataLayout;
    /**
     * Shared by the WebViewClient and WebChromeClient callbacks: reset when a load starts, set by
     * any error signal, and read once when the page finishes.
     */
    private boolean loadFailed = false;
    private String url = "";

    private void initView() {
        loadDataLayout = findViewById(R.id.mLoadDataLayout);
        // The reload fires onPageStarted, which hides the WebView again and clears loadFailed
        // before the new attempt.
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                webView.setVisibility(View.VISIBLE);
                webView.reload();
            }
        });
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Any other type leaves the title from the layout.
        if (policyType == TYPE_USER_AGREEMENT) {
            toolbar.setTitle("用户协议");
        } else if (policyType == TYPE_PRIVACY_POLICY) {
            toolbar.setTitle("隐私政策");
        }
    }

    private void initWebView() {
        if (policyType == TYPE_USER_AGREEMENT) {
            url = "https://www.policy-site.example/user.html";
        } else if (policyType == TYPE_PRIVACY_POLICY) {
            url = "https://www.policy-site.example/privacy.html";
        }

        webView = findViewById(R.id.mWebView);
        // initView has already set loadDataLayout, which these callbacks use as soon as loading
        // begins.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The WebView is shown in both outcomes; the error state comes only from
                // loadDataLayout.
                webView.setVisibility(View.VISIBLE);
                // The status is decided only when loading ends, because errors can arrive in any
                // callback before this.
                if (!loadFailed) {
                    Logger.d("onPageFinished-> 加载成功");
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                } else {
                    Logger.d("onPageFinished-> 加载失败");
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.d("开始加载");
                // Cleared for each load so a failure from an earlier attempt does not mark a retry
                // as failed.
                loadFailed = false;
                loadDataLayout.setStatus(LoadDataLayout.LOADING);
                webView.setVisibility(View.GONE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open inside this same WebView; returning true marks the navigation as
                // handled here.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Logger.d("onReceivedError--01-> 加载失败");
                // Only main-frame errors count as failure; a failing sub-resource such as an image
                // is logged and ignored.
                if (request.isForMainFrame()) {
                    loadFailed = true;
                }
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.d("onReceivedError--02-> 加载失败");
                loadFailed = true;
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default implementation cancels the load on certificate errors
                super.onReceivedSslError(view, handler, error);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Example: a title "404 Error" lowercases to "404 error", which contains "error",
                // so the load is marked failed; blank titles are never checked.
                if (!TextUtils2.isBlank(title) && title.toLowerCase().contains("error")) {
                    loadFailed = true;
                    Logger.d("onReceivedTitle-> 加载失败  " + title);
                }
                super.onReceivedTitle(view, title);
            }

        });

        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the WebView's default long-press
                // handling does not run.
                return true;
            }
        });
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        webView.removeJavascriptInterface("searchBoxJavaBridge_");

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        settings.setAllowContentAccess(true);

        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        // Wide viewport with overview mode fits the page width to the screen; pinch zoom works
        // while the on-screen zoom buttons stay hidden.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // The page is fetched from the network on each load rather than from cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setMediaPlaybackRequiresUserGesture(false);

        // The load starts only after both clients are set, so the first page already gets the
        // loading and error handling.
        webView.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.policy);
        // A missing extra yields 0, the user agreement; the type is read before the init methods
        // because the toolbar and WebView both branch on it.
        policyType = getIntent().getIntExtra(EXTRA_POLICY_NAME, 0);
        initToolbar();
        initView();
        initWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView field is null if initWebView never ran; otherwise its child views are
        // removed before destroy releases it.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
    }
}
