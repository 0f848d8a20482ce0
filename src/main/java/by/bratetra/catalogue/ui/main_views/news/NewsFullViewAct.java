/*
 * Shows one news item full-screen: its title, header image and HTML body, looked up by itemExtID
 * from the common full-view base. When NewsManager already has the item, setViewItems fills the
 * views in onCreate. Otherwise a receiver waits for ACTION_NEWS_LIST_LOADED, looks the item up
 * again and fills the views. setViewItems also sets htmlContent, which onResume and the receiver
 * then load into the web view.
 */
package by.bratetra.catalogue.ui.main_views.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import by.bratetra.catalogue.R;
import by.bratetra.catalogue.objects.managers.NewsManager;
import by.bratetra.catalogue.objects.models.NewsItem;
import by.bratetra.catalogue.ui.common.CommonFullViewAct;
import by.bratetra.catalogue.utils.IntentUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class NewsFullViewAct extends CommonFullViewAct {

    /**
     * Set only when the item was missing at creation; onDestroy's null check uses it to decide
     * whether there is anything to unregister.
     */
    BroadcastReceiver updatingBroadcastReceiver;
    NewsItem item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the item is not found, a receiver for the loaded list is registered and
        // ACTION_START_LOAD_DATA is broadcast, so the title and image stay unset for now.
        item = NewsManager.getItem(itemExtID);
        if (item != null) { setViewItems(); }
        else {
            updatingBroadcastReceiver = getInstanceUpdatingBroadcastReceiver();
            registerReceiver(updatingBroadcastReceiver, new IntentFilter(IntentUtils.ACTION_NEWS_LIST_LOADED));
            this.sendBroadcast(new Intent(IntentUtils.ACTION_START_LOAD_DATA));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the body from htmlContent on every resume. When the item was found in onCreate,
        // setViewItems has already filled it.
        pageContentWebView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish ();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Released only here, so a list loaded while the page is paused still fills it.
        if (updatingBroadcastReceiver != null) {
            unregisterReceiver(updatingBroadcastReceiver);
            updatingBroadcastReceiver = null;
        }
    }

    private BroadcastReceiver getInstanceUpdatingBroadcastReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The item may still be absent after the load, in which case setViewItems changes
                // nothing.
                if (intent.getAction().equals(IntentUtils.ACTION_NEWS_LIST_LOADED)){
                    item = NewsManager.getItem(itemExtID);
                    setViewItems();
                    // The body is loaded here as well, because onResume may already have run
                    // before the list arrived.
                    pageContentWebView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
                }
            }
        };
    }

    /**
     * Does nothing while item is null. The title is set and shown only when it is non-empty. An
     * empty header path hides the toolbar image; otherwise Glide loads it with full disk caching
     * and shows the placeholder until it arrives.
     */
    private void setViewItems() {

        if (item != null) {

            if (!TextUtils.isEmpty(item.getTitle())) {
                tvTitle.setText(item.getTitle());
                tvTitle.setVisibility(View.VISIBLE);
            }
            htmlContent = NewsManager.getHtmlContent(item);

            String imagePath = item.getImageHeader();

            if (TextUtils.isEmpty(imagePath)) { toolbarMainImage.setVisibility(View.GONE); }
            else {
                Glide.with(toolbarMainImage).load(imagePath)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.ic_news_header_placeholder)
                        .into(toolbarMainImage);
            }
        }
    }
}
