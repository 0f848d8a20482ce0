/*
 * Loads the products matching one plant once, when the view is built, and shows them in a
 * two-column grid of ProductAutocompleteAdapter cells. Taps on a cell go to an
 * OnActionProductListFrgListener if one was set. The cell's button flips the product's favourite
 * flag, stores it through ProductsManager and redraws only that cell. Whether the header and grid
 * are visible is decided once, right after the data is set.
 */
package by.bratetra.catalogue.ui.main_views.products;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import by.bratetra.catalogue.R;
import by.bratetra.catalogue.objects.managers.ProductsManager;
import by.bratetra.catalogue.objects.models.ProductItem;
import by.bratetra.catalogue.ui.common.CommonFrg;
import by.bratetra.catalogue.ui.common.CustomItemDecoration;
import by.bratetra.catalogue.utils.Utils;

/**
 * Shows the products tied to one plant in a two-column grid. The plant id comes from the fragment
 * arguments under PLANT_EXT_ID. Header and list are both hidden when nothing matches.
 */
public class ProductPlantListFrg extends CommonFrg {
  /**
   * Argument key read in onCreateView; callers put the plant id under it as an int.
   */
  public static final String PLANT_EXT_ID = "extId";
  private RecyclerView vListView;
  private ProductAutocompleteAdapter mAdapter;
  /**
   * Set only through setOnActionListener. It stays null when the host passes another listener
   * type, and item taps are then ignored.
   */
  private ProductsListFrg.OnActionProductListFrgListener actionListener;
  private TextView mHeaderTextView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mainView = inflater.inflate(R.layout.product_plant_list_frg, container, false);
    vListView = mainView.findViewById(R.id.list_item_view);
    mHeaderTextView = mainView.findViewById(R.id.title_text_view);
    mHeaderTextView.setText(Utils.getStringById(R.string.product_plant_title));
    initProductAdapter();
    // The fragment must be created with an arguments bundle. A missing PLANT_EXT_ID key reads as
    // 0. The id goes in as the second filter parameter, with the other two left null.
    mAdapter.setData(ProductsManager.getItemsByParamWithResSorted(null,
        getArguments().getInt(PLANT_EXT_ID), null));
    vListView.setAdapter(mAdapter);
    // With false the grid re-measures itself when the adapter contents change.
    vListView.setHasFixedSize(false);
    vListView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
    vListView.addItemDecoration(new CustomItemDecoration(getResources().
        getDimensionPixelSize(R.dimen.recycler_view_margin_right_and_left)));
    // Keeps up to five off-screen cells bound before they go to the recycled pool.
    vListView.setItemViewCacheSize(5);
    // Runs only here. No data observer is registered, so later changes to the adapter do not
    // re-run it.
    checkData();
    return mainView;
  }

  private void initProductAdapter() {
    mAdapter = new ProductAutocompleteAdapter(new OnProductsListItemClickListener() {
      @Override
      public void onItemClick(RecyclerView.ViewHolder holder, ProductItem item) {
        if (ProductPlantListFrg.this.actionListener != null) {
          actionListener.onItemClick(holder, item);
        }
      }

      @Override
      public void onButton0Click(int position, ProductItem item) {
        // The flag is flipped first, so the toast and the stored value both use the new state: a
        // product that was not a favourite gets the added message and is saved as true.
        item.setFavorite(!item.isFavorite());
        Utils.showShortToast(item.getName() + Utils.getStringById(item.isFavorite() ?
            R.string.msg_product_added_to_favorite : R.string.msg_product_removed_from_favorite));
        ProductsManager.setIsFavorate(item.getId(), item.isFavorite());
        // Only this cell is rebound; the product stays in the grid whichever way the flag now
        // points.
        mAdapter.notifyItemChanged(position);
      }
    });
  }

  @Override
  public void setOnActionListener(OnActionCommonFragmentListener listener) {
    // Listeners of any other type go to the base class handling.
    if (listener instanceof ProductsListFrg.OnActionProductListFrgListener) {
      actionListener = (ProductsListFrg.OnActionProductListFrgListener) listener;
    } else super.setOnActionListener(listener);
  }

  private void checkData() {
    if (mAdapter.getItemCount() == 0) {
      mHeaderTextView.setVisibility(View.GONE);
      vListView.setVisibility(View.GONE);
    } else {
      mHeaderTextView.setVisibility(View.VISIBLE);
      vListView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void updateData(String action) {
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The view and adapter references are dropped here; the header text view reference is kept.
    vListView.destroyDrawingCache();
    vListView.removeAllViews();
    vListView = null;
    mAdapter = null;
  }
}
