/*
 * Shows a report web page, given as a URL in the launching Intent under PARAM_URL, in a WebView
 * with a LoadDataLayout that shows loading and error states. onCreate reads the URL, then wires
 * the toolbar, the retry overlay and the WebView, which starts the load as its last step. The
 * loadFailed flag ties the callbacks together: onPageStarted clears it, the error callbacks and an
 * "error" page title set it, and onPageFinished reads it to choose the success or error state.
 * Retry reloads the page, which runs that cycle again.
 */
package cn.garvevel.phone.page.report_v4;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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

/**
 * 学习报告web数据加载
 */

public class StudentReportWeb extends BaseActivity {

  private Toolbar toolbar;
  private WebView webView;
  private LoadDataLayout loadDataLayout;
  /**
   * Reset to false at the start of every page load, so a failure from an earlier attempt does not
   * carry over to a retry.
   */
  private boolean loadFailed = false;
  public static final String PARAM_URL = "param_url";
  private String url = "";

  private void initView() {
    loadDataLayout = findViewById(R.id.mLoadDataLayout);
    loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
      @Override
      public void onRetry(View view, int status) {
        // reload fires onPageStarted again, which hides the WebView and shows the loading state
        // until the page finishes.
        webView.setVisibility(View.VISIBLE);
        webView.reload();
      }
    });
  }

  private void readUrlFromIntent() {
    Intent intent = getIntent();
    url = intent.getStringExtra(PARAM_URL);
    Logger.d(url);
    // finish only schedules the activity to close. onCreate still continues, so initWebView runs
    // and calls loadUrl with this blank or null value.
    if (TextUtils2.isBlank(url)) {
      finish();
    }
  }

  private void initToolbar() {
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }

  private void initWebView() {
    webView = (WebView) findViewById(R.id.mWebView);
    webView.setWebViewClient(new WebViewClient() {

      @Override
      public void onPageFinished(WebView view, String url) {
        // The WebView is shown for both outcomes; the LoadDataLayout status decides whether the
        // success or error state is shown with it.
        webView.setVisibility(View.VISIBLE);
        if (!loadFailed) {
          Logger.d("onPageFinished-> " + "加载成功");
          loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
        } else {
          Logger.d("onPageFinished-> " + "加载失败");
          loadDataLayout.setStatus(LoadDataLayout.ERROR);
        }
        super.onPageFinished(view, url);
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Logger.d("开始加载");
        loadFailed = false;
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        // Kept hidden while loading so that a partly drawn page does not show during the loading
        // state.
        webView.setVisibility(View.GONE);
        super.onPageStarted(view, url, favicon);
      }

      @Override
      public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        Logger.d("onReceivedError--01-> " + "加载失败");
        // Only main-frame failures count. A failed image or script on an otherwise loaded page
        // still ends in the success state.
        if (request.isForMainFrame()) {
          loadFailed = true;
        }
        super.onReceivedError(view, request, error);
      }

      //Ssl问题导致的加载失败
      @Override
      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Every certificate error is refused rather than continued, so pages with invalid
        // certificates are not loaded.
        handler.cancel();
        super.onReceivedSslError(view, handler, error);
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A null URL gives a null scheme and falls through to default handling. http and https
        // links load in this same WebView and return true; other schemes, such as "tel:123" with
        // scheme "tel", go to the default behaviour.
        String scheme = url == null ? null : Uri.parse(url).getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
          return super.shouldOverrideUrlLoading(view, url);
        }
        view.loadUrl(url);
        return true;
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Logger.d("onReceivedError--02-> " + "加载失败");
        loadFailed = true;
        super.onReceivedError(view, errorCode, description, failingUrl);
      }
    });

    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onReceivedTitle(WebView view, String title) {
        // 标题含有error时视为加载失败
        if (!TextUtils2.isBlank(title) && title.toLowerCase().contains("error")) {
          loadFailed = true;
          Logger.d("onReceivedTitle-> " + "加载失败  " + title);
        }

        super.onReceivedTitle(view, title);
      }
    });
    webView.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        // Returning true consumes every long press, so the WebView's own long-press handling does
        // not run.
        return true;
      }
    });
    webView.setHorizontalScrollBarEnabled(false);
    webView.setVerticalScrollBarEnabled(false);
    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    webView.removeJavascriptInterface("searchBoxJavaBridge_"); //防止js接口
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //适配5.0不允许http和https混合使用情况
      // Compatibility mode allows some insecure (http) content on secure (https) pages instead of
      // blocking all of it.
      settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
    settings.setAllowContentAccess(true);
    settings.setDatabaseEnabled(true);
    settings.setDomStorageEnabled(true);
    settings.setAppCacheEnabled(true);
    settings.setSavePassword(false);
    settings.setSaveFormData(false);
    settings.setTextSize(WebSettings.TextSize.NORMAL);
    settings.setUseWideViewPort(true);
    settings.setLoadWithOverviewMode(true);
    settings.setSupportZoom(true);
    settings.setBuiltInZoomControls(true);
    settings.setDisplayZoomControls(false);
    // The cache is ignored, so every load, including a retry, fetches the page from the network.
    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

    settings.setMediaPlaybackRequiresUserGesture(false);
    webView.loadUrl(url);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.student_report_web_v4);
    readUrlFromIntent();
    initToolbar();
    initView();
    initWebView();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (webView != null) {
      // Child views are removed before destroy, which releases the WebView's resources; the null
      // check covers the case where the view was never found.
      webView.removeAllViews();
      webView.destroy();
    }
  }
}
