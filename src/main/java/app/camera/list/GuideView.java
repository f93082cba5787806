/*
 * Shows a help screen made of a fixed header with a centered title, above a WebView for a page
 * bundled in the app's assets. The constructor builds the layout and configures the WebView but
 * loads nothing; the page appears only once loadManual is called.
 */
package app.camera.list;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.ui.base.ScaledFrameLayout;
import app.display.DisplaySizes;
import app.support.AppConfig;
import app.widget.TitleTextView;
import jp.co.minovan.cctvviewer.R;

public class GuideView extends ScaledFrameLayout {

    /**
     * The web view height is the large display width minus the 68-unit header and a further 74.
     */
    private final static int webHeight = DisplaySizes.DISPLAY_WIDTH_LARGE
            - 68 - 74;

    private WebView webView;
    private LinearLayout webContainer;

    public GuideView(Context context) {
        super(context);
        // --背景部分--------------------------------------
        setBackgroundColor(Color.BLACK);

        // --ごっそり識別用Layout--------------------------------------
        LinearLayout wholeLayout = new LinearLayout(context);

        LinearLayout titleLayout = new LinearLayout(context);
        LinearLayout imageLayout = new LinearLayout(context);

        wholeLayout.addView(titleLayout);
        wholeLayout.addView(imageLayout);
        wholeLayout.setOrientation(LinearLayout.VERTICAL);
        // -タイトルヘッダー部分---標準テンプレート---------------------------------------
        titleLayout.setBackgroundResource(R.drawable.c999_bar_header);

        titleLayout.setLayoutParams(createHeaderLayoutParams(480, 68));
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);
        TitleTextView titleText = new TitleTextView(context);
        titleText.setText(R.string.lbl_guide_header_title);
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(28.0f);
        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        textLayoutParams.weight = 1.0f;

        textLayout.setLayoutParams(textLayoutParams);
        textLayout.setGravity(Gravity.CENTER);
        textLayout.addView(titleText);
        titleLayout.addView(textLayout);

        // -コンテンツ部分---WEBVIEW-------------------------------------------------------
        FrameLayout frameLayout = new FrameLayout(context);
        imageLayout.addView(frameLayout);

        webContainer = new LinearLayout(context);
        frameLayout.addView(webContainer);
        initWebView(context);
        webContainer.addView(webView, createLayoutParams(480, webHeight));
        webView.setBackgroundColor(Color.BLACK);
        // Setting a WebViewClient keeps link navigation inside this WebView, and the empty
        // onReceivedError leaves load failures with no handling or message.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                // 読み込みエラーは無視する
            }
        });
        // --スケーリング----------------------------------------
        setScaledPadding(webContainer, 0, 5, 0);
        addView(wholeLayout);
    }

    /**
     * WebViewのインスタンス生成.
     */
    @SuppressWarnings("deprecation")
    private void initWebView(Context context) {
        webView = null;
        webView = new WebView(context);
        // The cache is emptied first, so LOAD_CACHE_ELSE_NETWORK below starts with an empty cache
        // for each new view and reuses only what this view loads.
        webView.clearCache(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // JavaScript and DOM storage are enabled for the pages shown in this view.
        webView.getSettings().setJavaScriptEnabled(true);
        // This deprecated setting is why the method suppresses deprecation warnings; the path sits
        // under the app's data directory.
        webView.getSettings().setDatabasePath(AppConfig.getDataDirPath(context) + "/app_database");
    }

    private ViewGroup.LayoutParams createHeaderLayoutParams(int width, int height) {
        return super.createLayoutParams(width, height);
    }

    public void loadManual() {
        String url = "file://";
        url += "/android_asset/html/manual.html";
        webView.loadUrl(url);
    }
}
