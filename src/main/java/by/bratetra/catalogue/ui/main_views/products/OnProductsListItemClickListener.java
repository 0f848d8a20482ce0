/*
 * Callback contract for product list rows: one call for a tap on a row, one for its first button
 * with the row's position.
 */
package by.bratetra.catalogue.ui.main_views.products;

import android.support.v7.widget.RecyclerView;

import by.bratetra.catalogue.objects.models.ProductItem;

public interface OnProductsListItemClickListener {
    void onItemClick(RecyclerView.ViewHolder viewHolder, ProductItem item);
    void onButton0Click(int position, ProductItem item);
}
