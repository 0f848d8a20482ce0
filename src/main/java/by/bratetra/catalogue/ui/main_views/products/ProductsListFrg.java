/*
 * Shows the product catalogue, or only favourites, in a two-column grid with an empty-state view.
 * setIsFavorite must be called before the view is created, because setupProductAdapter reads the
 * flag once to choose the data source and whether the filter bar is shown and wired. In normal
 * mode a ProductFilterViewController passes category, plant and pest choices to the adapter's
 * filter. A data observer on the adapter re-runs checkData after each full refresh, and updateData
 * reloads the list when the list-loaded action arrives.
 */
package by.bratetra.catalogue.ui.main_views.products;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import by.bratetra.catalogue.App;
import by.bratetra.catalogue.R;
import by.bratetra.catalogue.objects.managers.ProductsManager;
import by.bratetra.catalogue.objects.models.ProductItem;
import by.bratetra.catalogue.ui.common.CommonFrg;
import by.bratetra.catalogue.ui.common.CustomItemDecoration;
import by.bratetra.catalogue.utils.IntentUtils;
import by.bratetra.catalogue.utils.Utils;

public class ProductsListFrg extends CommonFrg {
  private RecyclerView listView;
  private ProductAutocompleteAdapter productAdapter;
  /**
   * Package-visible. It is created by initFilter in normal mode only and stays null in favourites
   * mode.
   */
  ProductFilterViewController productFilter;

  private SearchView searchView;
  private TextView emptyView;
  /**
   * Read when the view is built and again on each reload and favourite toggle.
   */
  private boolean isFavorite = false;

  /**
   * Receives item taps and the empty-list signal; null unless setOnActionListener got a listener
   * of this type.
   */
  private OnActionProductListFrgListener actionListener;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mainView = inflater.inflate(R.layout.product_list_frg, container, false);
    listView = mainView.findViewById(R.id.product_list_item_view);
    searchView = mainView.findViewById(R.id.f_et_3);
    emptyView = mainView.findViewById(R.id.empty_view);
    setupListView();
    checkData();
    return mainView;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Runs only while the search view is expanded. With text in the box, the first
    // setIconified(true) only clears the query and the second collapses the view.
    if (searchView != null && !searchView.isIconified()) {
      searchView.setIconified(true);
      searchView.setIconified(true);
    }
  }

  @Override
  public void setOnActionListener(OnActionCommonFragmentListener listener) {
    if (listener instanceof OnActionProductListFrgListener) {
      actionListener = (OnActionProductListFrgListener) listener;
    } else super.setOnActionListener(listener);
  }

  @Override
  public void updateData(String action) {
    // Only the list-loaded action reloads. The adapter is refilled with the favourites in
    // favourites mode, otherwise with an empty name search.
    if (IntentUtils.ACTION_PRODUCT_LIST_LOADED.equals(action)) {
      if (productAdapter != null) {
        productAdapter.setData(isFavorite ? ProductsManager.getFavoriteItems() : ProductsManager.getItemsByPartName(""));
        // This full refresh reaches the observer's onChanged, which updates the empty view.
        productAdapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * Call before the view is created; afterwards it changes only what reloads and favourite toggles
   * do, not whether the filter bar is shown.
   */
  public void setIsFavorite(boolean isFavorite) {
    this.isFavorite = isFavorite;
  }

  private void setupListView() {
    GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
    listView.setLayoutManager(layoutManager);
    listView.addItemDecoration(new CustomItemDecoration(getResources().
        getDimensionPixelSize(R.dimen.recycler_view_margin_right_and_left)));
    setupProductAdapter();
    listView.setAdapter(productAdapter);
  }

  private void setupProductAdapter() {
    initProductAdapter();
    ProductFilterRelativeLayout filterLayout = mainView.findViewById(R.id.filters_container);
    // Favourites mode hides the filter bar and skips initFilter, so productFilter stays null.
    if (isFavorite) {
      filterLayout.setVisibility(View.GONE);
      productAdapter.setData(ProductsManager.getFavoriteItems());
    } else {
      productAdapter.setData(ProductsManager.getItemsByPartName(""));
      // The filter bar is attached to the grid before initFilter wires its controller to the same
      // container.
      filterLayout.attachTo(listView);
      filterLayout.setVisibility(View.VISIBLE);
      initFilter();
    }
    if (productAdapter != null) {
      // notifyItemChanged reports through onItemRangeChanged, not onChanged, so only full
      // refreshes re-run checkData.
      productAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
          checkData();
        }
      });
    }
  }

  private void initProductAdapter() {
    productAdapter = new ProductAutocompleteAdapter(new OnProductsListItemClickListener() {
      @Override
      public void onItemClick(RecyclerView.ViewHolder holder, ProductItem item) {
        if (actionListener != null) {
          actionListener.onItemClick(holder, item);
        }
      }

      @Override
      public void onButton0Click(int position, ProductItem item) {
        item.setFavorite(!item.isFavorite());
        Utils.showShortToast(item.getName() + Utils.getStringById(item.isFavorite() ?
            R.string.msg_product_added_to_favorite : R.string.msg_product_removed_from_favorite));
        ProductsManager.setIsFavorate(item.getId(), item.isFavorite());
        // In favourites mode the row is removed at once and a list-loaded broadcast is sent. The
        // full refresh then lets the observer update the empty view.
        if (isFavorite) {
          App.Companion.getContext().sendBroadcast(
              new Intent(IntentUtils.ACTION_PRODUCT_LIST_LOADED));
          productAdapter.removeItem(position);
          productAdapter.notifyDataSetChanged();
          // The listener hears of an empty list only when a toggle here emptied it, not when a
          // load returns nothing.
          if (productAdapter.getItemCount() == 0 && actionListener != null) {
            actionListener.onItemListEmpty();
          }
        } else {
          // Outside favourites mode the product stays and only its cell is redrawn.
          productAdapter.notifyItemChanged(position);
        }
      }
    });
  }

  private void checkData() {
    // Shows the empty view instead of the grid when the adapter has no items. It needs emptyView
    // and listView, so it can only run after onCreateView has found them.
    if (productAdapter.getItemCount() == 0) {
      emptyView.setVisibility(View.VISIBLE);
      listView.setVisibility(View.GONE);
    } else {
      emptyView.setVisibility(View.GONE);
      listView.setVisibility(View.VISIBLE);
    }
  }

  private void initFilter() {
    productFilter = new ProductFilterViewController(mainView.findViewById(R.id.filters_container),
        searchView, productAdapter, new ProductFilterViewController.OnProductFilterViewListener() {
          @Override
          public void onCategorySelected(Integer category) {
            if (productAdapter != null) {
              ProductAutocompleteAdapter.AdapterProductFilter filter =
                  (ProductAutocompleteAdapter.AdapterProductFilter) productAdapter.getFilter();
              // Each single-choice callback filters by that one value and passes null for the
              // other two.
              filter.performFiltering(category, null, null);
            }
          }

          @Override
          public void onPlantSelected(Integer plant) {
            if (productAdapter != null) {
              ProductAutocompleteAdapter.AdapterProductFilter filter =
                  (ProductAutocompleteAdapter.AdapterProductFilter) productAdapter.getFilter();
              filter.performFiltering(null, plant, null);
            }
          }

          @Override
          public void onPestSelected(Integer pest) {
            if (productAdapter != null) {
              ProductAutocompleteAdapter.AdapterProductFilter filter =
                  (ProductAutocompleteAdapter.AdapterProductFilter) productAdapter.getFilter();
              filter.performFiltering(null, null, pest);
            }
          }

          @Override
          public void onFilterSelected(Integer category, Integer plant, Integer pest) {
            if (productAdapter != null) {
              ProductAutocompleteAdapter.AdapterProductFilter filter =
                  (ProductAutocompleteAdapter.AdapterProductFilter) productAdapter.getFilter();
              // Here all three values go through together, any of them possibly null.
              filter.performFiltering(category, plant, pest);
            }
          }
        });
  }

  /**
   * A host implementing this gets item taps and the empty-list signal in place of the base
   * listener.
   */
  public interface OnActionProductListFrgListener extends OnActionCommonFragmentListener {
    void onItemClick(RecyclerView.ViewHolder holder, ProductItem item);

    void onItemListEmpty();
  }
}
