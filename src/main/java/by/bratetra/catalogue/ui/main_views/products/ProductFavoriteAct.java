/*
 * Screen that lists favorite products. onCreate sets up the toolbar, back control and title, then
 * adds a list fragment in favorites mode with this activity as its listener. A tapped product
 * opens the full product screen by its external id, and an emptied list closes this screen through
 * onBackPressed.
 */
package by.bratetra.catalogue.ui.main_views.products;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;

import by.bratetra.catalogue.R;
import by.bratetra.catalogue.objects.models.ProductItem;
import by.bratetra.catalogue.ui.common.BaseActivity;
import by.bratetra.catalogue.utils.IntentUtils;

public class ProductFavoriteAct extends BaseActivity implements ProductsListFrg.OnActionProductListFrgListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.product_favorite_act);

        initToolbar();
        initBack();
        setHeader(R.string.menu_favorites);
        init();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Ends the activity after the default back handling; onItemListEmpty relies on this to
        // close the screen.
        finish();
    }

    private void init() {
        ProductsListFrg frg = new ProductsListFrg();
        // The favorites flag and the listener are set before the fragment is committed.
        frg.setIsFavorite(true);
        frg.setOnActionListener(this);

        FragmentManager fManager = getSupportFragmentManager();
        FragmentTransaction fTransaction = fManager.beginTransaction();
        // Adds the fragment to container_main under the tag frgCommon.
        fTransaction.add(R.id.container_main, frg, "frgCommon");
        fTransaction.commit();
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder viewHolder, ProductItem item) {
        tryOpenProductDescription(viewHolder, item);
    }

    @Override
    public void onItemListEmpty() {
        onBackPressed();
    }

    private void tryOpenProductDescription(RecyclerView.ViewHolder viewHolder, ProductItem item) {
        Intent intent = new Intent(this, ProductFullViewAct.class);
        // Only the product's external id is passed, under EXTRA_PARAM_0; the clicked holder is not
        // passed.
        intent.putExtra(IntentUtils.EXTRA_PARAM_0, item.getExtId());
        startActivity(intent);
    }
}
