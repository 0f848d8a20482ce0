/*
 * Shows one plant: its header image, name and HTML description, with a ProductPlantListFrg added
 * below for the same id. Taps in that product list and values sent to the JavaScript interface's
 * sendValue both reach tryOpenProductDescription, which opens ProductFullViewAct. A plant missing
 * from PlantsManager is not waited for: its fields stay unset, but the product list is still
 * added.
 */
package by.bratetra.catalogue.ui.main_views.plants;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import by.bratetra.catalogue.R;
import by.bratetra.catalogue.objects.managers.PlantsManager;
import by.bratetra.catalogue.objects.managers.ProductsManager;
import by.bratetra.catalogue.objects.models.PlantItem;
import by.bratetra.catalogue.objects.models.ProductItem;
import by.bratetra.catalogue.ui.common.CommonFullViewAct;
import by.bratetra.catalogue.ui.main_views.products.ProductFullViewAct;
import by.bratetra.catalogue.ui.main_views.products.ProductPlantListFrg;
import by.bratetra.catalogue.ui.main_views.products.ProductsListFrg;
import by.bratetra.catalogue.utils.Utils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class PlantFullViewAct extends CommonFullViewAct {

    PlantItem item;

    /**
     * Only item clicks act. onItemListEmpty is empty, so an empty product list leaves the page
     * unchanged.
     */
    private ProductsListFrg.OnActionProductListFrgListener onActionProductListFrgListener = new ProductsListFrg.OnActionProductListFrgListener() {
        @Override
        public void onItemListEmpty() {
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder holder, ProductItem item) {
            tryOpenProductDescription(item);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        item = PlantsManager.getItem(itemExtID);
        if (item != null) {
            htmlContent = PlantsManager.getHtmlContent(item);

            Glide.with(this).load(item.getImageHeaderPath())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_product_placeholder)
                .into(toolbarMainImage);

            setHeader(item.getName());
        }
        // Runs whether or not the plant was found, so the product list is added in both cases.
        init();
    }

    private void init() {
        Bundle bundle = new Bundle();
        // The plant id goes into the fragment's arguments under the key "extId".
        bundle.putInt("extId", itemExtID);
        ProductPlantListFrg frg = new ProductPlantListFrg();
        frg.setArguments(bundle);
        frg.setOnActionListener(onActionProductListFrgListener);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.container_main, frg, "frgCommon");
        ft.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // htmlContent is assigned in onCreate only when the plant was found.
        pageContentWebView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
    }

    private void tryOpenProductDescription(ProductItem item) {
        // Opens the product page for the product's external id through the base class helper.
        startNewActivity(this, ProductFullViewAct.class, item.getExtId());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish ();
    }

    final class SimpleJavaScriptInterface{

        @JavascriptInterface
        public void sendValue(String result) {

            // A null or empty value from the page is ignored.
            if (TextUtils.isEmpty(result)) { return; }

            // safeParseInt gets 0 as its fallback, and the resulting id is looked up in
            // ProductsManager like any other.
            int id = Utils.safeParseInt(result, 0);
            tryOpenProductDescription(ProductsManager.getItem(id));
        }
    }
}
