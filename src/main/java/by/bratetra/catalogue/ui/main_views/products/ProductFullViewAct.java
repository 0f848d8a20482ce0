/*
 * Shows one product full screen. onCreate looks the product up by itemExtID, builds its HTML
 * content, loads the header image through Glide into the toolbar image and sets the title.
 * onResume loads that HTML into the page WebView each time the screen resumes.
 */
package by.bratetra.catalogue.ui.main_views.products;

import android.os.Bundle;

import by.bratetra.catalogue.R;
import by.bratetra.catalogue.objects.managers.ProductsManager;
import by.bratetra.catalogue.objects.models.ProductItem;
import by.bratetra.catalogue.ui.common.CommonFullViewAct;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ProductFullViewAct extends CommonFullViewAct {

    ProductItem item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // itemExtID is a field of the base class, read here after super.onCreate.
        item = ProductsManager.getItem(itemExtID);

        // When no product is found, the content, image and header are left untouched.
        if (item != null) {

            htmlContent = ProductsManager.getHtmlContent(item);
            Glide.with(this)
                    .load(item.getImageHeaderPath())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_product_placeholder)
                    .into(toolbarMainImage);
            setHeader(item.getName());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloaded on every resume, with no base URL.
        pageContentWebView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish is called after the base back handling.
        finish();
    }
}
