/*
 * Callback a host gives PlantsListFrg through setOnActionListener; PlantsListAdapter calls
 * onItemClick with the tapped cell's holder and its PlantItem.
 */
package by.bratetra.catalogue.ui.main_views.plants;

import android.support.v7.widget.RecyclerView;

import by.bratetra.catalogue.objects.models.PlantItem;
import by.bratetra.catalogue.ui.common.CommonFrg;

public interface OnPlantsListItemClickListener extends CommonFrg.OnActionCommonFragmentListener {

    void onItemClick(RecyclerView.ViewHolder holder, PlantItem item);
}
