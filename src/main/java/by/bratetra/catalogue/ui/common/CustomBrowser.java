/*
 * WebView client that loads every navigated URL in the same WebView; returning true tells the
 * WebView the navigation was handled, so links do not leave the app.
 */
package by.bratetra.catalogue.ui.common;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CustomBrowser extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, String urlNewString) {
        view.loadUrl(urlNewString);
        return true;
    }
}
