/*
 * Detail screen that shows one catalogue entry in a WebView. It inflates catalog_full_view_act,
 * sets up the toolbar and back arrow, and configures the WebView for zoomable, fit-to-width
 * content. It reads the entry id from EXTRA_PARAM_0 into itemExtID, and on destroy it detaches and
 * destroys the WebView.
 */
package by.bratetra.catalogue.ui.common;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import by.bratetra.catalogue.R;
import by.bratetra.catalogue.utils.IntentUtils;

public class CommonFullViewAct extends BaseActivity {
    protected RelativeLayout mContentContainer;
    protected WebView pageContentWebView;
    protected ImageView toolbarMainImage;

    protected TextView tvTitle;
    /**
     * Stays 0 when the launching intent carries no id.
     */
    protected int itemExtID = 0;
    protected String htmlContent = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the inherited setContentView directly, so a subclass override of setContentView is
        // skipped here.
        super.setContentView(R.layout.catalog_full_view_act);
        // Must follow setContentView, since it looks up toolbar views in this layout.
        initToolbar();

        mContentContainer = findViewById(R.id.content_container);
        tvTitle = findViewById(R.id.tv_title);

        pageContentWebView = findViewById(R.id.news_content_webview);

        final WebSettings settings = pageContentWebView.getSettings();
        pageContentWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        settings.setDisplayZoomControls(false);
        pageContentWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // A scale of 1, together with overview mode and a wide viewport below, makes pages open
        // zoomed out to fit the screen width.
        pageContentWebView.setInitialScale(1);

        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setDisplayZoomControls(false);
        settings.setDefaultTextEncodingName("utf-8");

        toolbarMainImage = findViewById(R.id.image_item);

        itemExtID = getIntent().getIntExtra(IntentUtils.EXTRA_PARAM_0, 0);

        // Called after initToolbar, because it needs the support action bar that call installs.
        initBack();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The WebView is taken out of its container before destroy, because destroying a WebView
        // still attached to the view hierarchy is not allowed.
        mContentContainer.removeView(pageContentWebView);
        pageContentWebView.removeAllViews();
        pageContentWebView.clearHistory();
        pageContentWebView.destroy();

    }

}
