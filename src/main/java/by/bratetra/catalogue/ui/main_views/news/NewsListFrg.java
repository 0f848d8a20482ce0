/*
 * Fragment holding the RecyclerView of news items. onCreateView builds a NewsListAdapter from
 * NewsManager's current items, using the click listener kept by setOnActionListener. That listener
 * therefore has to be set before the view is created to reach the rows. updateData swaps in a new
 * list when ACTION_NEWS_LIST_LOADED arrives, and onResume rebinds the rows from whatever list the
 * adapter holds.
 */
package by.bratetra.catalogue.ui.main_views.news;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import by.bratetra.catalogue.R;
import by.bratetra.catalogue.objects.managers.NewsManager;
import by.bratetra.catalogue.objects.models.NewsItem;
import by.bratetra.catalogue.ui.common.CommonFrg;
import by.bratetra.catalogue.ui.common.CustomLayoutManagerCommon;
import by.bratetra.catalogue.utils.IntentUtils;

import java.util.ArrayList;

public class NewsListFrg extends CommonFrg {

    private RecyclerView mRecyclerView;
    private NewsListAdapter mAdapter;
    private OnNewsListItemClickListener actionListener;
    ArrayList<NewsItem> itemsList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.news_list_frg, container, false);
        mRecyclerView = mainView.findViewById(R.id.list_item_view);

        // The same list object is kept in itemsList and given to the adapter. updateData later
        // replaces only the adapter's list, not this field.
        itemsList = NewsManager.getItems(null);
        mAdapter = new NewsListAdapter(actionListener);
        mAdapter.setData(itemsList);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setLayoutManager(new CustomLayoutManagerCommon(getActivity()));
        mRecyclerView.setItemViewCacheSize(5);

        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebinds every row on each resume, so changes made to the held list while paused become
        // visible.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mRecyclerView.destroyDrawingCache();
        mRecyclerView.removeAllViews();
        mRecyclerView = null;
        // The adapter is cleared with the view. updateData's null check then ignores load events
        // that arrive while no view exists, and the next onCreateView reads the current items
        // anyway.
        mAdapter = null;
    }

    @Override
    public void updateData(String action) {
        if (IntentUtils.ACTION_NEWS_LIST_LOADED.equals(action)) {

            if (mAdapter != null) {
                mAdapter.setData(NewsManager.getItems(null));
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void setOnActionListener(OnActionCommonFragmentListener listener) {

        // A news click listener is kept for the adapter; any other listener type goes to the base
        // class.
        if (listener instanceof OnNewsListItemClickListener) {
            actionListener = (OnNewsListItemClickListener) listener;
        } else {
            super.setOnActionListener(listener);
        }
    }
}
