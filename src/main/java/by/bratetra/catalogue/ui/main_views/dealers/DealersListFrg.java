/*
 * Hosts the dealer list: it builds a DealersListAdapter over DealersManager's sorted items and
 * passes the host's common-fragment listener to it as the contact click handler. When
 * ACTION_DEALER_LIST_LOADED arrives through updateData, it reloads the sorted list into the
 * adapter.
 */
package by.bratetra.catalogue.ui.main_views.dealers;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import by.bratetra.catalogue.R;
import by.bratetra.catalogue.objects.managers.DealersManager;
import by.bratetra.catalogue.ui.common.CommonFrg;
import by.bratetra.catalogue.ui.common.CustomLayoutManagerCommon;
import by.bratetra.catalogue.utils.IntentUtils;

public class DealersListFrg extends CommonFrg {

    private DealersListAdapter mAdapter;
    private RecyclerView vListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.dealers_list_frg, container, false);

        vListView = mainView.findViewById(R.id.list_item_view);

        // The host listener must implement OnDealersListItemClickListener, or this cast throws
        // ClassCastException.
        mAdapter = new DealersListAdapter((OnDealersListItemClickListener) onActionCommonFragmentListener);
        mAdapter.setData(DealersManager.getItemsSorted());
        vListView.setAdapter(mAdapter);

        vListView.setHasFixedSize(false);
        vListView.setLayoutManager(new CustomLayoutManagerCommon(getActivity()));
        // With fixed size off, the list re-measures when its content changes; up to five
        // off-screen rows are kept without rebinding.
        vListView.setItemViewCacheSize(5);
        return mainView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        vListView.destroyDrawingCache();
        vListView.removeAllViews();
        vListView = null;
        // With the adapter nulled, a later updateData call after the view is gone does nothing.
        mAdapter = null;
    }

    @Override
    public void updateData(String action) {
        if (IntentUtils.ACTION_DEALER_LIST_LOADED.equals(action)) {
            if (mAdapter != null) {
                mAdapter.setData(DealersManager.getItemsSorted());
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
