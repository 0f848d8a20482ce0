/*
 * Fragment showing a two-column grid of plant thumbnails. onCreateView builds a PlantsListAdapter
 * from PlantsManager's items, using the click listener kept earlier by setOnActionListener. That
 * listener therefore has to be set before the view exists. updateData replaces the adapter's list
 * on ACTION_PLANT_LIST_LOADED while the view is alive.
 */
package by.bratetra.catalogue.ui.main_views.plants;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import by.bratetra.catalogue.R;
import by.bratetra.catalogue.objects.managers.PlantsManager;
import by.bratetra.catalogue.ui.common.CommonFrg;
import by.bratetra.catalogue.ui.common.CustomItemDecoration;
import by.bratetra.catalogue.utils.IntentUtils;

public class PlantsListFrg extends CommonFrg {

    private PlantsListAdapter mAdapter;
    private RecyclerView vListView;
    private OnPlantsListItemClickListener actionListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.plants_list_frg, container, false);

        vListView = mainView.findViewById(R.id.list_item_view);

        mAdapter = new PlantsListAdapter(actionListener);
        mAdapter.setData(PlantsManager.getItems());
        vListView.setAdapter(mAdapter);
        vListView.setHasFixedSize(false);
        // Two columns per row. The decoration spaces the cells using the
        // recycler_view_margin_right_and_left dimension.
        vListView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        vListView.addItemDecoration(new CustomItemDecoration(getResources().getDimensionPixelSize(R.dimen.recycler_view_margin_right_and_left)));
        // Keeps up to five off-screen cells bound, so scrolling back to them needs no rebind.
        vListView.setItemViewCacheSize(5);

        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        vListView.destroyDrawingCache();
        vListView.removeAllViews();
        vListView = null;
        // With the adapter cleared, updateData skips load events while no view exists.
        mAdapter = null;
    }

    @Override
    public void setOnActionListener(OnActionCommonFragmentListener listener) {

        if (listener instanceof OnPlantsListItemClickListener) {
            actionListener = (OnPlantsListItemClickListener) listener;
        } else {
            super.setOnActionListener(listener);
        }
    }

    @Override
    public void updateData(String action) {
        // Any other action is ignored.
        if (IntentUtils.ACTION_PLANT_LIST_LOADED.equals(action)) {

            if (mAdapter != null) {
                mAdapter.setData(PlantsManager.getItems());
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
