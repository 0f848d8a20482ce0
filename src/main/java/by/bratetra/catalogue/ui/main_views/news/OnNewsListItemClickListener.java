/*
 * Callback a host gives NewsListFrg through setOnActionListener; NewsListAdapter calls onItemClick
 * with the tapped row's holder and its NewsItem.
 */
package by.bratetra.catalogue.ui.main_views.news;

import android.support.v7.widget.RecyclerView;

import by.bratetra.catalogue.objects.models.NewsItem;
import by.bratetra.catalogue.ui.common.CommonFrg;

public interface OnNewsListItemClickListener extends CommonFrg.OnActionCommonFragmentListener {

    void onItemClick(RecyclerView.ViewHolder holder, NewsItem item);
}
